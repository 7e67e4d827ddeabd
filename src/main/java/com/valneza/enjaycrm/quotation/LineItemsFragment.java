/*
 * Builds the product line items of a quotation form, split into named groups, together with the
 * summary below them: charges, overall or per-item discount and tax, adjustment and grand total.
 * Products reach a group from four sources: the product editor callback, a chosen product group
 * master, a related deal's line items, or a saved record being edited. SetproductsInGrps and the
 * SendDataBack callback merge them into lineItemHashList, keyed by the id that a group's views
 * share, and rebind that group's list. calculateTotal sums one group, calculateAllGrpTotal sums
 * every group into the summary views and sets grandTotal, and calculateCharges turns grandTotal,
 * charges, discount, tax and adjustment into the grand total. GetLineItemsData serialises groups
 * and summary fields for saving, and SetRecordDetails restores them; static callbacks and the
 * static instance tie the fragment to the host activity and the basic details fragment.
 */
package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.Background;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.GetEntry;
import com.valneza.enjaycrm.webservices.GetEntryList;
import com.google.gson.Gson;
import com.mikepenz.iconics.view.IconicsTextView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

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
 * The Type string picks the mode. "CREATE_RECORD" hides the totals block until the first group is
 * added. "RELATE_RECORD" fetches a parent record's line items into a deal group. "EDIT_RECORD"
 * restores a saved record and locks the apply-on spinners. The CREATE and RELATE modes also re-run
 * ValidateConfig whenever an apply-on spinner changes.
 */
public class LineItemsFragment extends Fragment {

    /**
     * Receiver for the parent record and related modules that getRecordDetails fetches. It is
     * static so it can be registered through GetDealDataOnRelate before this fragment exists, and
     * it has to be set before a relate response arrives.
     */
    private static GetDealDataOnRelate dealDataOnRelate;
    /**
     * The most recently created fragment, set in both onCreate and onCreateView.
     * ValidateProductsDuplication reads the current groups through getInstance rather than through
     * this.
     */
    private static LineItemsFragment instance;
    /**
     * Summary and dialog text views. Those given an R.id.name tag in createForm or
     * AddViewsOfDialogs become saved summary fields, because GetLineItemsData keys the summary by
     * that tag.
     */
    private TextView tvDiscountAmnt, txtLineTotal, line_product,pricebook_del_itextview,txtTaxOnCharges,txtAmountTaxOnCharges,
            txtTaxAmount, txtChargesLbl, txtChargesAmnt, txtGrandTotal, txtPreTaxTotal,txtOverallTax,txtOverallDiscount;
    /**
     * Rows that ValidateConfig and ValidateEditConfig show or hide to switch between overall and
     * per-item discount and tax, plus the pre-tax, charges and tax-on-charges rows. LinearMAIN is
     * the whole totals block, hidden on create until a group exists.
     */
    private LinearLayout lv_OverallDiscount, lv_LineitemTax, lv_LineitemDiscount, lv_OverallTax,
    lv_taxOnCharges, lv_preTaxTotal, lv_charges, LinearMAIN;
    /**
     * spOnDiscount and spOnTax choose where discount and tax apply, from the labels Line Items,
     * Over All and None. spCurrency shows the currency options of the local dom list.
     */
    private Spinner spOnDiscount, spOnTax, spCurrency;
    private ArrayAdapter<String> spinnerDiscountAdapter;
    ArrayAdapter<String> spinnerTOCArrayAdapter, spinnerTaxArrayAdapter;
    /**
     * Dialog spinners for discount type, tax on charges and overall tax. Each dialog method
     * inflates a new one on every open and stores it here, replacing the previous instance.
     */
    private SearchableSpinner spdiscount, spGSTOnCharges, spGST;
    private View SelectDiscountView, SelectTaxOnChargesView, ChargesNameView, SelectTaxView;
    /**
     * Dialog fields for discount rate and tax breakdowns, plus the adjustment and charges inputs.
     * The dialog methods also replace these fields with fresh instances each time a dialog opens.
     */
    private EditText editDiscountRate, editDetailsTaxOnCharges, editAdjustment, editChargesAmt, editTaxDetails;
    EditText editPriceBook;
    private MySharedPreference myPreference;
    /**
     * Option labels taken from the discount and tax maps in AddViewsOfDialogs. Every adapter built
     * for the dialogs reuses these lists.
     */
    private ArrayList<String> DiscountTypeArray;
    private ArrayList<String> TaxTypeArray;
    /**
     * Last labels chosen in the dialogs, used to preselect a dialog when it reopens.
     * DiscountApplyOn and TaxApplyOn mirror the apply-on spinners and are also set by
     * SetRecordDetails when restoring.
     */
    private String selectedDiscountType, selectedTaxType, selectedCurrencyType,
            selectedTaxOnChargesType, DiscountApplyOn, TaxApplyOn;
    /**
     * Summary TextViews recomputed by calculateAllGrpTotal, each matched on its R.id.name tag. A
     * view whose tag has no case there (tax_on_charges, pre_tax_total) keeps the value
     * calculateCharges wrote.
     */
    private final ArrayList<View> totalCalculationViews = new ArrayList<>();
    /**
     * Views whose numeric text calculateCharges sums as additional charges. It starts with the
     * charges amount TextView and is also handed to TaxesAdapter when the adapter is built.
     */
    private final ArrayList<View> chargesList = new ArrayList<>();
    /**
     * Used only to register the SendDataBack callback in onCreateView, through which product lists
     * for a group arrive.
     */
    private final QuotationProductActivity quotationProductActivity = new QuotationProductActivity();
    /**
     * Request code for the price book picker. Any other code that returns to onActivityResult is
     * taken as a group id from that group's product group master picker.
     */
    public static final int KEY_PRICE_BOOK = 222;
    /**
     * Position value meaning "not in the list yet". An item carrying it is appended to its group's
     * list; any other value is the index it replaces.
     */
    public static final int PRODUCT_POSITION = -1;
    /**
     * Static map from spinner label to stored value, keyed by field or dom name
     * ("discount_apply_on", "tax_apply_on", "currency", "discount_list", "tax"). GetLineItemsData
     * turns labels into stored values with it, and SetRecordDetails turns saved values back into
     * labels.
     */
    static HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private DBHandler dbHandler;
    private GetEntryList getEntryList;
    private DBDynamicForm dbDynamicForm;
    /**
     * Set from the launching intent. On EDIT_RECORD, isProductAvailableInGrp changes the apply-on
     * spinners only when one of these two flags is true.
     */
    private boolean fromDuplicate = false;
    private boolean fromRevise = false;
    /**
     * Sum of line totals written by calculateAllGrpTotal and read by calculateCharges as the base
     * of the grand total. It stays at its last value until the next recompute.
     */
    private double grandTotal = 0;
    private final String Type;
    private final Intent intent;
    /**
     * Tax id chosen in the overall tax dialog, resolved through the "tax" map by setTaxDataOnField
     * and passed by calculateCharges to CalculateTaxAmount. The field below does the same for tax
     * on charges.
     */
    private String eqm_tax_grp_id = "";
    private String eqm_tax_on_charges_id = "";
    private GetEntry getEntry;
    /**
     * Title given to the group that holds a related deal's products, built in onCreateView from
     * the opportunity module's singular name. ClearHashMapIfNoItems renames any group with this
     * title to "Group".
     */
    private static String DEAL_LINE_ITEMS = "";
    /**
     * Fields saved into and restored from the summary JSON. GetLineItemsData and SetRecordDetails
     * match them by runtime class name and R.id.name tag. createForm, AddViewsOfDialogs and the
     * charges adapter add to it.
     */
    private List<View> allViews = new ArrayList<>();
    /**
     * Products of each group in insertion order, keyed by the id the group's views share
     * (GroupCounts at creation). A group gets an entry only when products are first merged into
     * it, so a new empty group is absent from the map.
     */
    LinkedHashMap<Integer, ArrayList<LineItems>> lineItemHashList = new LinkedHashMap<>();
    /**
     * GroupCounts only grows, so each new group gets a fresh id even after others are deleted.
     * GetFieldID also uses it as the suffix of the group's view tags.
     */
    private TaxesAdapter taxesAdapter; private int GroupCounts = 0;
    LinearLayout lv_AllGrpProducts;
    private AddProductAdapter productAdapter;
    /**
     * RecyclerView of the most recently added group. SetproductsInGrps and
     * ClearBeforeAddingDealItems reset its layout manager, but they bind the target group's own
     * RecyclerView, which they find through getViewById.
     */
    private RecyclerView recyclerView;

    /**
     * Keeps the mode string and the launching intent. onCreateView reads the intent's
     * create_duplicate, create_revise, parent_module and parent_id extras.
     */
    public LineItemsFragment(Activity activity, int position, String param1,Intent intent) {
        Type = param1;
        this.intent = intent;
    }

    /**
     * Builds the fragment with an empty argument bundle, so the mode and intent travel through the
     * constructor fields rather than the arguments.
     */
    public static LineItemsFragment newInstance(Activity activity, int position, String param1,Intent intent) {
        LineItemsFragment fragment = new LineItemsFragment(activity,position,param1,intent);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the last fragment to run onCreate or onCreateView, or null before any has.
     */
    public static LineItemsFragment getInstance() {
        return instance;
    }
    /**
     * Registers the static receiver to which getRecordDetails hands the fetched parent record and
     * its relationships.
     */
    public static void GetDealDataOnRelate(GetDealDataOnRelate getDealDataOnRelate) {
        dealDataOnRelate = getDealDataOnRelate;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onCreateView, so getInstance points at this fragment from creation
        // on.
        instance = this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == KEY_PRICE_BOOK) {
                String name = data.getStringExtra("name");
                String record_id = data.getStringExtra("record_id");
                String field_text = data.getStringExtra("field_text");
                ArrayList<String> field_list_relationship = (ArrayList<String>) data.getSerializableExtra("field_list_relationship");
                HashMap<String, String> field_list = (HashMap<String, String>) data.getSerializableExtra("field_list");
                // Missing extras are turned into empty values so the checks below can compare
                // strings without null tests.
                if (field_text == null) {
                    field_text = "";
                }
                if (record_id == null) {
                    record_id = "";
                }
                if (field_list_relationship == null) {
                    field_list_relationship = new ArrayList<>();
                }
                if (field_list == null) {
                    field_list = new HashMap<>();
                }
                // Nothing changes unless both the display text and the record id came back
                // non-empty.
                if (!field_text.equals("")) {
                    if (!record_id.equals("")) {
                        for (View view : allViews) {
                            if (Utils.getClassName(view.getClass()).equalsIgnoreCase("AppCompatEditText")) {
                                EditText editText = (EditText) view;
                                String field_name = editText.getTag(R.id.name).toString();
                                // For the price book field, the toast reports a new book (no id
                                // before) or a replaced one (a different id). Picking the same
                                // book again shows no toast but still reloads its products through
                                // GetPriceBookProducts.
                                if (name.equals("price_book_name")) {
                                    String editText_Priecbook_value = editText.getText().toString();
                                    String editText_Priecbook_recordId = editText.getTag(R.id.record_id).toString();
                                    if (editText_Priecbook_recordId == null) {
                                        editText_Priecbook_recordId = "";
                                    }
                                    if (field_name.equals(name)) {
                                        if (editText_Priecbook_recordId.equals("")) {
                                            ToastMsgCustom.ShowSuccessMsg(getActivity(), "Price Book Added Successfully.");
                                        } else if(!editText_Priecbook_recordId.equals(record_id)) {
                                            ToastMsgCustom.ShowInfoMsg(getActivity(), "Price Book is Over Ridden.");
                                        }
                                        editText.setText(field_text);
                                        editText.setTag(R.id.record_id, record_id);
                                        GetPriceBookProducts(record_id);
                                        // Returns at the first field whose name matches, so views
                                        // later in allViews are not visited.
                                        return;
                                    }
                                } else {
                                    if (field_name.equals(name)) {
                                        editText.setText(field_text);
                                        editText.setTag(R.id.record_id, record_id);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // The requestCode here is the group id that AddGrpProduct used when it started the
                // group master picker. The picked master's products are fetched and added to that
                // group.
                String name = data.getStringExtra("name");
                String record_id = data.getStringExtra("record_id");
                String field_text = data.getStringExtra("field_text");
                ArrayList<String> field_list_relationship = (ArrayList<String>) data.getSerializableExtra("field_list_relationship");
                HashMap<String, String> field_list = (HashMap<String, String>) data.getSerializableExtra("field_list");
                if (record_id == null) {
                    record_id = "";
                }
                if (field_list_relationship == null) {
                    field_list_relationship = new ArrayList<>();
                }
                if (field_list == null) {
                    field_list = new HashMap<>();
                }
                if (!record_id.isEmpty() && record_id != null) {
                    GetProductsofPrGrpMaster(record_id, requestCode);
                }
            }
        }
    }
    /**
     * Fetches one ProductGroupMaster record with its product_masters relationship, asking only for
     * the listed product fields. Each related product becomes a new LineItems in the group whose
     * id is viewId, after duplicate checks in ProductGrpItemsValidatedForDuplicates.
     */
    public void GetProductsofPrGrpMaster(String groupProduct_recordId, final int viewId) {
        ArrayList<HashMap<String, String>> records;
        records = new ArrayList<>();
        ArrayList<HashMap<String, Object>> relationship_list = new ArrayList<>();
        ArrayList<String> pro_grp_SelectFields = new ArrayList<>();
        pro_grp_SelectFields.add("id");
        pro_grp_SelectFields.add("assigned_user_id");
        pro_grp_SelectFields.add("name");
        List<String> query_products_field = new ArrayList<>();
        query_products_field.add("id");
        query_products_field.add("name");
        query_products_field.add("product_code");
        query_products_field.add("category");
        query_products_field.add("manufacturer");
        query_products_field.add("part_number");
        query_products_field.add("sub_category");
        query_products_field.add("terms_and_conditions");
        query_products_field.add("subscription_based");
        query_products_field.add("unit_price");
        query_products_field.add("taxable");
        query_products_field.add("unit_of_measurement");
        query_products_field.add("description");
        query_products_field.add("hsn_sac");
        query_products_field.add("barcode");
        query_products_field.add("type");
        // Relationship request: the server returns the records related under "product_masters"
        // with the fields listed in "value".
        HashMap<String, Object> relateField_eqm_tax_map = new HashMap<>();
        relateField_eqm_tax_map.put("name", "product_masters");
        relateField_eqm_tax_map.put("value", query_products_field);
        relationship_list.add(relateField_eqm_tax_map);

        String ModuleName = "ProductGroupMaster";
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), myPreference.getData("LOGIN_URL"), ModuleName,
                groupProduct_recordId, pro_grp_SelectFields, relationship_list, new GetEntry.VolleyResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            // Plain-text error bodies are recognised by prefix before any JSON
                            // parsing. A "Database failure" body shows the server-down dialog; an
                            // access-denied body shows a permission toast.
                            if (response.trim().startsWith("Database failure")) {
                                Utils.showAlertDialog(getActivity(), "Error 401", getResources().getString(R.string.generic_server_down), "MESSAGE_ERROR_TYPE");
                            } else if (response.startsWith("{\"name\":\"Access Denied\"")) {
                                ToastMsgCustom.ShowErrorMsg(getActivity(), R.string.permission_denied);
                            } else {
                                try {
                                    JSONObject jsonObjectResponse = new JSONObject(response);
                                    // Only status 200 without error_message is parsed. Status 200
                                    // with error_message shows that message as a warning, and any
                                    // other status shows a generic error titled with the status.
                                    if (jsonObjectResponse.get("status").equals(200)) {
                                        if (!jsonObjectResponse.has("error_message")) {
                                            if (jsonObjectResponse.has("entry_list")) {
                                                JSONObject jsonObject = jsonObjectResponse.getJSONObject("entry_list");
                                                JSONArray relationshipArray = jsonObject.getJSONArray("relationship_list");
                                                // Only the product_masters relationship is read.
                                                // Each of its records becomes a map from field name
                                                // to the field's text value.
                                                for (int i = 0; i < relationshipArray.length(); i++) {
                                                    JSONObject relationshipObject = relationshipArray.getJSONObject(i);
                                                    if (relationshipObject.get("name").equals("product_masters")) {
                                                        JSONArray recordsArray = relationshipObject.getJSONArray("records");
                                                        for (int j = 0; j < recordsArray.length(); j++) {
                                                            HashMap<String, String> recordMap = new HashMap<>();
                                                            JSONObject recordObject = recordsArray.getJSONObject(j);
                                                            Iterator<String> keys = recordObject.keys();
                                                            while (keys.hasNext()) {
                                                                String key = keys.next();
                                                                try {
                                                                    // Each field value is itself a JSON object. Each
                                                                    // plain (non-object) nested key writes the entry:
                                                                    // "value" writes its text, any other key writes ""
                                                                    // only while the entry is still empty. Fields that are
                                                                    // not JSON objects are skipped after printing the
                                                                    // exception.
                                                                    JSONObject nestedJsonObject = new JSONObject(recordObject.getString(key));
                                                                    Iterator<String> nestedIterator = nestedJsonObject.keys();
                                                                    while (nestedIterator.hasNext()) {
                                                                        String nestedKey = nestedIterator.next();
                                                                        try {
                                                                            new JSONObject(nestedJsonObject.getString(nestedKey));
                                                                        } catch (Exception e) {
                                                                            if (nestedKey.equals("value")) {
                                                                                recordMap.put(key, nestedJsonObject.getString(nestedKey));
                                                                            } else if (!recordMap.containsKey(key)) {
                                                                                recordMap.put(key, "");
                                                                            }

                                                                        }
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                            records.add(recordMap);
                                                        }
                                                    }
                                                }
                                                // An exception while building or adding the products
                                                // is printed without a dialog.
                                                try {
                                                    ProductGrpItemsValidatedForDuplicates(records,viewId);
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } else {
                                            String msg = jsonObjectResponse.getString("error_message");
                                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.warning), msg, "MESSAGE_WARNING_TYPE");
                                        }
                                    } else {
                                        Utils.showAlertDialog(getActivity(), String.valueOf(jsonObjectResponse.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                }
                            }
                        } else {
                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                    }

                    // Network errors are ignored, so a failed fetch adds no products and shows
                    // nothing.
                    @Override
                    public void onError(String message) {
                    }

                });
    }

    /**
     * Turns group master records into new LineItems for group viewId. The first pass only notes
     * whether the master repeats a product id. When the config forbids duplicates
     * (getAllowDuplicateProduct "0"), a record is kept only if no group already holds that product
     * and it is the first record with that id. Each used id is removed from ProductMasterIDs, so a
     * second copy fails the contains check. Example: ids A, B, A with A already in another group
     * keep only B.
     */
    private void ProductGrpItemsValidatedForDuplicates(ArrayList<HashMap<String, String>> records, int viewId) {
        ArrayList<LineItems> productMastersList = new ArrayList<>();
        int isValidated = 0;
        if(records != null) {
            ArrayList<String> ProductMasterIDs = new ArrayList<>();
            if (records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    HashMap<String, String> recordValues = records.get(i);
                    String ProductMasterID = recordValues.get("id");
                    if (!ProductMasterIDs.contains(ProductMasterID)) {
                        ProductMasterIDs.add(ProductMasterID);
                    } else {
                        isValidated = 1;
                    }
                }
            }
            // With no config or no line item config, no products are built and SetproductsInGrps
            // receives an empty list, which changes nothing.
            QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(getActivity(), "lineItem");
            if (quotationConfig != null) {
                if (quotationConfig.getLineItemConfig() != null) {
                    if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                        for (int i = 0; i < records.size(); i++) {
                            HashMap<String, String> recordValues = records.get(i);
                            if(!ValidateProductsDuplication(recordValues.get("id"))) {
                                if (ProductMasterIDs.contains(recordValues.get("id"))) {
                                    ProductMasterIDs.remove(recordValues.get("id"));
                                    // New products start at quantity 1.00, with sub total and
                                    // grand total equal to the unit price, not optional. They
                                    // carry PRODUCT_POSITION, so SetproductsInGrps appends them.
                                    // Discount and tax are left at LineItems' defaults.
                                    LineItems LineItems = new LineItems();
                                    LineItems.setProductGroupID("" + viewId);
                                    LineItems.setDealProduct(false);
                                    LineItems.setProductPosition(PRODUCT_POSITION);
                                    LineItems.setProductMasterID(recordValues.get("id"));
                                    LineItems.setName(recordValues.get("name"));
                                    LineItems.setDescription(recordValues.get("description"));
                                    LineItems.setTermsAndConditions(recordValues.get("terms_and_conditions"));
                                    LineItems.setUnitOfMeasurement(recordValues.get("unit_of_measurement"));
                                    LineItems.setQuantity("1.00");
                                    LineItems.setUnitPrice(recordValues.get("unit_price"));
                                    LineItems.setSubTotal(recordValues.get("unit_price"));
                                    LineItems.setGrandTotal(recordValues.get("unit_price"));
                                    LineItems.setHsnSac(recordValues.get("hsn_sac"));
                                    LineItems.setSubscriptionBased(recordValues.get("subscription_based"));
                                    LineItems.setOptional(false);
                                    productMastersList.add(LineItems);
                                }
                            }
                        }
                    } else {
                        // Duplicates allowed: every record is added as is, including repeats
                        // within the master and products already present in other groups.
                        for (int i = 0; i < records.size(); i++) {
                            HashMap<String, String> recordValues = records.get(i);
                            LineItems LineItems = new LineItems();
                            LineItems.setProductGroupID("" + viewId);
                            LineItems.setDealProduct(false);
                            LineItems.setProductPosition(PRODUCT_POSITION);
                            LineItems.setProductMasterID(recordValues.get("id"));
                            LineItems.setName(recordValues.get("name"));
                            LineItems.setDescription(recordValues.get("description"));
                            LineItems.setTermsAndConditions(recordValues.get("terms_and_conditions"));
                            LineItems.setUnitOfMeasurement(recordValues.get("unit_of_measurement"));
                            LineItems.setQuantity("1.00");
                            LineItems.setUnitPrice(recordValues.get("unit_price"));
                            LineItems.setSubTotal(recordValues.get("unit_price"));
                            LineItems.setGrandTotal(recordValues.get("unit_price"));
                            LineItems.setHsnSac(recordValues.get("hsn_sac"));
                            LineItems.setSubscriptionBased(recordValues.get("subscription_based"));
                            LineItems.setOptional(false);
                            productMastersList.add(LineItems);
                        }
                    }
                }
            }
            // The warning depends only on the first pass, which looked at repeats inside the
            // master's own records.
            if(isValidated != 0) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "Duplicated Products in Group are removed..");
            }
            SetproductsInGrps(productMastersList,viewId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the helpers below, because createForm looks up its views
        // in it.
        View view = inflater.inflate(R.layout.fragment_line_items, container, false);
        instance = this;
        // Singletons for preferences, the single-record and list web services, and the two local
        // databases. Every later request and lookup in this fragment uses these fields.
        myPreference = MySharedPreference.getInstance(getActivity());
        getEntry = GetEntry.getInstance(getActivity());
        dbHandler = DBHandler.getInstance(getActivity());
        getEntryList = GetEntryList.getInstance(getActivity());
        dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        allViews = new ArrayList<>();
        // Duplicate and revise flags feed isProductAvailableInGrp, which on EDIT_RECORD updates
        // the apply-on spinners only in these two cases.
        if(intent.hasExtra("create_duplicate"))
            fromDuplicate = intent.getBooleanExtra("create_duplicate", false);
        if(intent.hasExtra("create_revise"))
            fromRevise = intent.getBooleanExtra("create_revise", false);
        // The deal group title appends " Line Items" to the opportunity module's singular name; a
        // singular name of "Deal" gives "Deal Line Items".
        DEAL_LINE_ITEMS = dbDynamicForm.getModuleName("Opportunity","module_name","module_singular")+" Line Items";
        // createForm binds the summary views and AddViewsOfDialogs fills the "discount_list" and
        // "tax" maps. Both must run before the listeners below touch editAdjustment or the
        // apply-on spinners.
        createForm(view);
        AddViewsOfDialogs();
        // In relate mode the parent record's line items are requested at once. They arrive through
        // DealItemsValidatedForDuplicates as a deal group.
        if (Type.equals("RELATE_RECORD")) {
            String parent_module = "", parent_id = "";
            if(intent.hasExtra("parent_module"))
                parent_module = intent.getStringExtra("parent_module");
            if(intent.hasExtra("parent_id"))
                parent_id = intent.getStringExtra("parent_id");
            getRecordDetails(parent_module, parent_id);
        }
        // When a deal is picked in the basic details fragment, deal products from an earlier pick
        // are removed first, so switching deals replaces them rather than stacking them. An empty
        // list only clears, and a non-empty one also reveals the totals block.
        BasicDetailsFragment.GetDealSelectedProducts(new BasicDetailsFragment.sendDealProducts() {
            @Override
            public void sendDataToLineItem(ArrayList<LineItems> dealProducts, String dealName) {
                ClearBeforeAddingDealItems();
                if (dealProducts.size() > 0) {
                    if(LinearMAIN.getVisibility() == View.GONE) {
                        LinearMAIN.setVisibility(View.VISIBLE);
                    }
                    AddGrpProduct("",DEAL_LINE_ITEMS,false,dealProducts,true);
                }
            }
        });
        // Apply-on options map each label to an identical value, so the saved value is the label
        // itself. Discount and tax share one map, whose insertion order fixes the positions the
        // adapters below test: 0 Line Items, 1 Over All, 2 None.
        LinkedHashMap<String, String> linkedMapDiscount = new LinkedHashMap<>();
        linkedMapDiscount.put("Line Items", "Line Items");
        linkedMapDiscount.put("Over All", "Over All");
        linkedMapDiscount.put("None", "None");
        spinnerHashmap.put("discount_apply_on", linkedMapDiscount);
        spinnerHashmap.put("tax_apply_on", linkedMapDiscount);
        // Currency labels come from the local dom list. Their key order is also the spinner order,
        // which getItem relies on when mapping a position back to a label.
        LinkedHashMap<String, String> linkedMapCurrency = dbDynamicForm.getDomListValueKey("currency_field_dom");
        spinnerHashmap.put("currency", linkedMapCurrency);
        // Each edit of the adjustment recomputes the grand total through calculateCharges.
        editAdjustment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString() != null) {
                    calculateCharges(chargesList);
                }
                // Clearing the field writes "0.00", which fires this watcher once more with a
                // non-empty value, recomputes and stops.
                if (s.toString().length() == 0) {
                    editAdjustment.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The price book field is not focusable and opens the record picker instead. The result
        // returns to onActivityResult under KEY_PRICE_BOOK, carrying this field's name tag as
        // "name".
        editPriceBook.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("name", editPriceBook.getTag(R.id.name).toString());
            intent.putExtra("relate_module", "PriceBook");
            intent.putExtra("select_fields", QuotationClassRoom.GetSelectedFields("PriceBook"));
            intent.putExtra("select_relate_fields", new ArrayList<HashMap<String, String>>());
            intent.putExtra("Initial_filter_id", new ArrayList<String>());
            intent.putExtra("Initial_filter_select_parent_field", new ArrayList<String>());
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            startActivityForResult(intent, KEY_PRICE_BOOK);
        });

        // Confirming removal clears the text and the record id tag, so GetLineItemsData then saves
        // an empty id. Products already added to groups stay.
        pricebook_del_itextview.setOnClickListener(v ->  {
            AlertDialogCustom.showConfirmationDialog(getActivity(),
                    getActivity().getResources().getString(R.string.pricebook_dlt_title), getActivity().getResources().getString(R.string.pricebook_dlt_msg),
                    "Yes", "No", true,new AlertDialogCustom.OnAlertType() {
                        @Override
                        public void OnDialogButtonClickListener(AlertDialogCustom.DialogButton clicked) {
                            if (clicked == AlertDialogCustom.DialogButton.POSITIVE) {
                                editPriceBook.setText("");
                                editPriceBook.setTag(R.id.record_id,"");
                            }
                        }
                    });
        });
        // In create mode the hidden totals block is shown at the first tap.
        line_product.setOnClickListener(view1 -> {
            if (LinearMAIN.getVisibility() == View.GONE && Type.equals("CREATE_RECORD")) {
                LinearMAIN.setVisibility(View.VISIBLE);
            }
            // A new empty group is added only when each existing group already holds products.
            // ValidateProductGrps is false when a group has no entry in lineItemHashList yet, or
            // an empty one.
            boolean isProductAdded = ValidateProductGrps();
            if (isProductAdded) {
                AddGrpProduct("","",false,new ArrayList<>(),false);
            } else {
                Utils.showAlertDialog(getActivity(),"","Add at least one Product in each Product Group first", "MESSAGE_ERROR_TYPE");
            }
        });
        // Products saved in the product screen arrive here for group group_view_id. The list is
        // merged, stored back, and a new adapter is bound to that group's RecyclerView, which is
        // child 0 of the body returned by getViewById. Then the group totals and overall totals
        // are recomputed.
        quotationProductActivity.GetDataFromFragment(new QuotationProductActivity.SendDataBack() {
            @Override
            public void sendDataToFragment(ArrayList<LineItems> lineItemController, int group_view_id) {
                ArrayList<LineItems> lineItemList = new ArrayList<>();
                try {
                    lineItemList = lineItemHashList.get(group_view_id) != null ? lineItemHashList.get(group_view_id) : new ArrayList<>();
                    for (LineItems lineItems : lineItemController) {
                        // While the map is still empty every item is appended, whatever its
                        // position.
                        if (lineItemHashList.size() > 0 ) {
                            if (lineItems.getProductPosition() != PRODUCT_POSITION) {
                                if (lineItemList != null) {
                                    // set needs the item's position to be an existing index of the
                                    // group list.
                                    lineItemList.set(lineItems.getProductPosition(), lineItems);
                                }
                            } else {
                                if (lineItemList != null) {
                                    lineItemList.add(lineItems);
                                }
                            }
                        } else {
                            if (lineItemList != null) {
                                lineItemList.add(lineItems);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                lineItemHashList.put(group_view_id, lineItemList);
                LinearLayout linearLayout_grp = (LinearLayout) getViewById(group_view_id);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                RecyclerView RV = (RecyclerView) linearLayout_grp.getChildAt(0);
                RV.setLayoutManager(linearLayoutManager);
                ArrayList<LineItems> finalLineItemList = lineItemList;
                // Removing a product recomputes this group. When no group's first product still
                // has a master id, the map is reset, so calculateAllGrpTotal takes its empty-map
                // branch.
                productAdapter = new AddProductAdapter(getActivity(), lineItemList, "", new AddProductAdapter.ItemRemoveListener() {
                    @Override
                    public void onRemove(ArrayList<LineItems> removedItems) {
                        calculateTotal(String.valueOf(group_view_id),finalLineItemList);
                        if(productNotExistInGrp()) {
                            lineItemHashList = new LinkedHashMap<>();
                        }
                        calculateAllGrpTotal();
                    }

                    // Opens the product screen with the chosen item and its list index as extras.
                    @Override
                    public void onItemEdit(LineItems lineItems, boolean deleteValue, int index) {
                        Intent intent = new Intent(LineItemsFragment.this.getActivity(), QuotationProductActivity.class);
                        intent.putExtra("product_details", lineItems);
                        intent.putExtra("position", index);
                        if(LineItemsFragment.this.getActivity() != null) {
                            LineItemsFragment.this.getActivity().startActivity(intent);
                        }
                    }
                });
                calculateTotal(String.valueOf(group_view_id),lineItemList);
                RV.setAdapter(productAdapter);
                productAdapter.notifyDataSetChanged();
            }
        });
        // The charges row and the tax-on-charges row open their own dialogs.
        lv_charges.setOnClickListener(view1 -> ChargesLabel());
        lv_taxOnCharges.setOnClickListener(view1 -> SelectTaxOnCharges());
        ArrayList<String> discountOps = new ArrayList<>(linkedMapDiscount.keySet());
        // Discount apply-on adapter. While tax applies on Line Items, option 1 (Over All) is
        // disabled and drawn grey, so an overall discount cannot be picked together with per-item
        // tax.
        ArrayAdapter<String> discountArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, discountOps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View mView = super.getView(position, convertView, parent);

                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                // isEnabled refreshes TaxApplyOn from the tax spinner; getDropDownView below reads
                // that field to choose the grey colour.
                TaxApplyOn = spOnTax.getSelectedItem().toString();
                    if (position == 1 && TaxApplyOn.equals("Line Items")) {
                        return false;
                    } else {
                        return true;
                    }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                    if (position == 1 && TaxApplyOn.equals("Line Items")) {
                        mTextView.setTextColor(Color.GRAY);
                    } else {
                        mTextView.setTextColor(Color.BLACK);
                    }
                return mView;
            }
        };
        spOnDiscount.setAdapter(discountArrayAdapter);
        // Picking a discount mode in create or relate mode re-runs ValidateConfig, which shows or
        // hides the overall and per-group discount rows for the new choice.
        spOnDiscount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DiscountApplyOn = spOnDiscount.getSelectedItem().toString();
                if(Type.equals("CREATE_RECORD") || Type.equals("RELATE_RECORD")) {
                    ValidateConfig();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
// Do nothing
            }
        });
        ArrayList<String> taxOps = new ArrayList<>(linkedMapDiscount.keySet());
        // Tax apply-on adapter, the mirror rule: while discount applies Over All, option 0 (Line
        // Items) is disabled and grey.
        ArrayAdapter<String> taxArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, taxOps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View mView = super.getView(position, convertView, parent);
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                DiscountApplyOn = spOnDiscount.getSelectedItem().toString();
                    if (position == 0 && DiscountApplyOn.equals("Over All")) {
                        return false;
                    } else {
                        return true;
                    }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                    if (position == 0 && DiscountApplyOn.equals("Over All")) {
                        mTextView.setTextColor(Color.GRAY);
                    } else {
                        mTextView.setTextColor(Color.BLACK);
                    }
                return mView;
            }
        };
        spOnTax.setAdapter(taxArrayAdapter);
        // Picking a tax mode in create or relate mode re-runs ValidateConfig, which switches the
        // overall tax, per-item tax, pre-tax and tax-on-charges rows.
        spOnTax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TaxApplyOn = spOnTax.getSelectedItem().toString();
                if(Type.equals("CREATE_RECORD") || Type.equals("RELATE_RECORD")) {
                    ValidateConfig();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
// Do nothing
            }
        });
        ArrayList<String> currencyOps = new ArrayList<>(linkedMapCurrency.keySet());
        ArrayAdapter<String> currencyArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,currencyOps);
        spCurrency.setAdapter(currencyArrayAdapter);
        spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected label is read back by position through getItem.
                // selectedCurrencyType is replaced only when it already holds a non-empty value.
                if(spinnerHashmap != null && !spinnerHashmap.isEmpty()) {
                    String tagName = spCurrency.getTag(R.id.name).toString();
                    if (spinnerHashmap.containsKey(tagName)) {
                        HashMap<String, String> stringStringHashMap = spinnerHashmap.get(tagName);
                        if (stringStringHashMap != null && !stringStringHashMap.isEmpty()) {
                            if (selectedCurrencyType != null && !selectedCurrencyType.equals("")) {
                                selectedCurrencyType = getItem(position,stringStringHashMap);
                            }
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
// Do nothing
            }
        });
        // The overall tax and discount rows open dialogs that rebuild their fields on each tap.
        lv_OverallTax.setOnClickListener(view1 -> SelectTaxes());
        lv_OverallDiscount.setOnClickListener(view1 -> SelectDiscountType());
        // Saved line items of an edited record arrive as maps. Each map with a "line_item" JSON
        // string is restored: the "summary" object first, then one group per entry of "items".
        QuotationMainActivity.GetLineItemsOfRecordOnEdit(response -> {
            if (response != null && response.size() > 0) {
                for (int i = 0; i < response.size(); i++) {
                    try {
                        HashMap hashMap = response.get(i);
                        if(hashMap.containsKey("line_item")) {
                            String line_item = String.valueOf(hashMap.get("line_item"));
                            if (line_item != null && !line_item.equals("")) {
                                JSONObject jsonObjectLineItems = new JSONObject(line_item);
                                // The summary is restored before any group exists.
                                // SetRecordDetails sets DiscountApplyOn and TaxApplyOn from it,
                                // and both are applied again below once the groups are built.
                                SetRecordDetails(jsonObjectLineItems.has("summary")?jsonObjectLineItems.getJSONObject("summary"):new JSONObject());
                                JSONArray items_array = new JSONArray();
                                if(jsonObjectLineItems.has("items")) {
                                    items_array = jsonObjectLineItems.getJSONArray("items");
                                }
                                if (items_array.length() > 0) {
                                    for (int j = 0; j < items_array.length(); j++) {
                                        JSONObject jsonObject = new JSONObject(items_array.get(j).toString());
                                        String GroupId = jsonObject.getString("GroupId");
                                        String GroupName = jsonObject.getString("GroupName");
                                        JSONArray Group_Item = jsonObject.getJSONArray("GroupItem");
                                        ArrayList<LineItems> fullgroupProducts = new ArrayList<>();
                                        for (int k = 0; k < Group_Item.length(); k++) {
                                            JSONObject jsonObjects = Group_Item.getJSONObject(k);
                                            // Each GroupItem is deserialised with Gson and marked
                                            // as an appendable non-deal product, which keeps it
                                            // out of ClearBeforeAddingDealItems' removal.
                                            LineItems lineItems = new Gson().fromJson(String.valueOf(jsonObjects),
                                                    LineItems.class);
                                            lineItems.setProductPosition(PRODUCT_POSITION);
                                            lineItems.setDealProduct(false);
                                            fullgroupProducts.add(lineItems);

                                        }
                                        // The saved GroupId becomes the group's unique_id tag, so
                                        // saving again writes the same GroupId.
                                        AddGrpProduct(GroupId,GroupName,true,fullgroupProducts,false);
                                    }
                                    // Run after every group of this entry exists, so each group's
                                    // discount and tax total rows follow the stored modes and the
                                    // spinners stay locked.
                                    ValidateEditConfig(DiscountApplyOn,"apply_discount_on");
                                    ValidateEditConfig(TaxApplyOn,"apply_tax_on");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // Only JSON errors are caught, one response entry at a time, so a bad
                        // entry does not stop the following ones.
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Writes saved summary values back into the fields of allViews, matching each field's
     * R.id.name tag to a key of getAllData. A missing key yields an empty string. Views are
     * dispatched by simple class name, so a field whose class is not one of the five names below
     * is left alone.
     */
    private void SetRecordDetails(JSONObject getAllData) {
        for (View view : allViews) {
            if(view != null) {
                String className = Utils.getClassName(view.getClass());
                // A relate field stores its record id in the tag and fetches the name to show;
                // other text fields show the saved value rendered from HTML.
                if (className.equalsIgnoreCase("AppCompatEditText")) {
                    EditText editText = (EditText) view;
                    String field_name = editText.getTag(R.id.name).toString();
                    String old_value = editText.getText().toString();
                    String stored_value = GetValueFromJSON(getAllData, field_name);
                    // A relate field (the price book) is stored as its record id: the id goes on
                    // the tag, and the record's name is fetched to be shown.
                    if (editText.getTag(R.id.view_type) != null && editText.getTag(R.id.view_type).toString().equals("relate")) {
                        editText.setTag(R.id.record_id, stored_value);
                        if (!stored_value.isEmpty()) {
                            GetPriceBookName(editText, stored_value);
                        }
                    } else {
                        editText.setText(FromHtml.getText(stored_value));
                    }
                } else if (className.equalsIgnoreCase("AppCompatTextView")) {
                    // Summary text views show their saved value rendered from HTML.
                    TextView textView = (TextView) view;
                    String field_name = textView.getTag(R.id.name).toString();
                    String view_type = textView.getTag(R.id.view_type).toString();
                    textView.setText(FromHtml.getText(GetValueFromJSON(getAllData, field_name)));
                } else if (className.equalsIgnoreCase("SearchableSpinner")) {
                    // A searchable spinner looks up its options by dom name and selects the label
                    // whose stored value equals the saved one. Example: a saved tax_group id is
                    // found among the "tax" map's values, its label is selected in spGST and kept
                    // in selectedTaxType, and setTaxDataOnField recomputes the overall tax from
                    // it.
                    SearchableSpinner searchableSpinner = (SearchableSpinner) view;
                    String name = searchableSpinner.getTag(R.id.name).toString();
                    String dom_name = searchableSpinner.getTag(R.id.dom_name).toString();
                    String defaultValue = GetValueFromJSON(getAllData, name);
                    HashMap<String, String> map = spinnerHashmap.get(dom_name);
                    if (map != null) {
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if (defaultValue.equals(entry.getValue())) {
                                switch (name) {
                                    case "discount_type":
                                        QuotationClassRoom.setSpinnerValue(spdiscount,entry.getKey());
                                        selectedDiscountType = entry.getKey();
                                        break;
                                    case "tax_group":
                                        QuotationClassRoom.setSpinnerValue(spGST,entry.getKey());
                                        selectedTaxType = entry.getKey();
                                        setTaxDataOnField(TaxTypeArray, spGST, true, txtTaxAmount, editTaxDetails);
                                        break;
                                    case "tax_on_charges_group":
                                        QuotationClassRoom.setSpinnerValue(spGSTOnCharges,entry.getKey());
                                        selectedTaxOnChargesType = entry.getKey();
                                        setTaxDataOnField(TaxTypeArray, spGSTOnCharges, false, txtTaxOnCharges, editDetailsTaxOnCharges);
                                        break;
                                    default:
                                        QuotationClassRoom.setSpinnerValue(searchableSpinner,entry.getKey());
                                        break;
                                }
                            }
                        }
                    }
                } else if (className.equalsIgnoreCase("AppCompatSpinner")) {
                    // Plain spinners use their own name as the map key. Restoring an apply-on
                    // value also stores it in DiscountApplyOn or TaxApplyOn and locks that spinner
                    // through ValidateEditConfig.
                    Spinner spinner = (Spinner) view;
                    String name = spinner.getTag(R.id.name).toString();
                    String defaultValue = GetValueFromJSON(getAllData,name);
                    HashMap<String, String> map = spinnerHashmap.get(name);
                    if (map != null) {
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            if(defaultValue.equals(entry.getValue())) {
                                switch (name) {
                                    case "discount_apply_on":
                                        DiscountApplyOn = entry.getKey();
                                        QuotationClassRoom.setSpinnerValue(spOnDiscount,entry.getKey());
                                        ValidateEditConfig(DiscountApplyOn,"apply_discount_on");
                                        break;
                                    case "tax_apply_on":
                                        TaxApplyOn = entry.getKey();
                                        QuotationClassRoom.setSpinnerValue(spOnTax,entry.getKey());
                                        ValidateEditConfig(TaxApplyOn,"apply_tax_on");
                                        break;
                                    case "currency":
                                    default:
                                        selectSpinnerValue(spinner,entry.getKey());
                                        break;
                                }
                            }
                        }
                    }
                } else if (className.equalsIgnoreCase("AppCompatCheckBox")) {
                    CheckBox checkBox = (CheckBox) view;
                    String name = checkBox.getTag(R.id.name).toString();
                    // A checkbox is checked only for a saved "1"; any other value, including a
                    // missing one, leaves it unchecked.
                    boolean checked = GetValueFromJSON(getAllData,name).equals("1") ? true : false;
                    checkBox.setChecked(checked);
                }
            }
        }
    }

    /**
     * Applies a stored apply-on mode on edit. The matching spinner is disabled, and the overall or
     * per-item rows are shown for that mode. For Over All or None the per-group total rows are
     * hidden and recomputed through ValidateTaxDiscountInGroups. An unknown value only shows the
     * overall row.
     */
    private void ValidateEditConfig(String selectedValue,String config) {
        if (config.equals("apply_discount_on")) {
            spOnDiscount.setEnabled(false);
            spOnDiscount.setClickable(false);
            switch (selectedValue) {
                case "Over All":
                    lv_OverallDiscount.setVisibility(View.VISIBLE);
                    lv_LineitemDiscount.setVisibility(View.GONE);
                    // ValidateTaxDiscountInGroups also recomputes every group's totals and the
                    // overall totals after changing the row visibility.
                    ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                    break;
                case "Line Items":
                    lv_OverallDiscount.setVisibility(View.GONE);
                    lv_LineitemDiscount.setVisibility(View.VISIBLE);
                    break;
                case "None":
                    lv_OverallDiscount.setVisibility(View.GONE);
                    lv_LineitemDiscount.setVisibility(View.GONE);
                    ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                    break;
                default:
                    lv_OverallDiscount.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            spOnTax.setEnabled(false);
            spOnTax.setClickable(false);
            switch (selectedValue) {
                case "Over All":
                    lv_OverallTax.setVisibility(View.VISIBLE);
                    lv_LineitemTax.setVisibility(View.GONE);
                    lv_preTaxTotal.setVisibility(View.VISIBLE);
                    lv_taxOnCharges.setVisibility(View.GONE);
                    ValidateTaxDiscountInGroups("apply_tax_on",View.GONE);
                    break;
                case "Line Items":
                    lv_OverallTax.setVisibility(View.GONE);
                    lv_LineitemTax.setVisibility(View.VISIBLE);
                    lv_taxOnCharges.setVisibility(View.VISIBLE);
                    lv_preTaxTotal.setVisibility(View.GONE);
                    break;
                case "None":
                    lv_OverallTax.setVisibility(View.GONE);
                    lv_LineitemTax.setVisibility(View.GONE);
                    lv_preTaxTotal.setVisibility(View.GONE);
                    lv_taxOnCharges.setVisibility(View.VISIBLE);
                    ValidateTaxDiscountInGroups("apply_tax_on",View.GONE);
                    break;
                default:
                    lv_OverallTax.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Applies the configured apply-on modes, discount first, then tax. A fixed mode (Over All,
     * Line Items, None) selects that option and disables the spinner. "User Depends" enables the
     * spinner and shows rows for whatever the user picked. Any other configured value only shows
     * the overall row.
     */
    private void ValidateConfig() {
        String Discount_applyOn = QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "apply_discount_on");
        switch (Discount_applyOn) {
            case "Over All":
                lv_OverallDiscount.setVisibility(View.VISIBLE);
                lv_LineitemDiscount.setVisibility(View.GONE);
                // Changing the selection later fires the discount spinner's listener, which in
                // create or relate mode runs ValidateConfig again with the new DiscountApplyOn.
                selectSpinnerValue(spOnDiscount,"Over All");
                ValidateTaxDiscountInGroups("apply_discount_on",View.GONE);
                spOnDiscount.setEnabled(false);
                break;
            case "Line Items":
                lv_OverallDiscount.setVisibility(View.GONE);
                lv_LineitemDiscount.setVisibility(View.VISIBLE);
                selectSpinnerValue(spOnDiscount,"Line Items");
                spOnDiscount.setEnabled(false);
                ValidateTaxDiscountInGroups("apply_discount_on",View.VISIBLE);
                break;
            case "None":
                lv_OverallDiscount.setVisibility(View.GONE);
                lv_LineitemDiscount.setVisibility(View.GONE);
                selectSpinnerValue(spOnDiscount,"None");
                spOnDiscount.setEnabled(false);
                ValidateTaxDiscountInGroups("apply_discount_on",View.GONE);
                break;
            case "User Depends":
                // When the user has not picked yet (DiscountApplyOn null), the rows stay as they
                // were and only the spinner is enabled.
                if(DiscountApplyOn != null) {
                    switch (DiscountApplyOn) {
                        case "Over All":
                            lv_OverallDiscount.setVisibility(View.VISIBLE);
                            lv_LineitemDiscount.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                            break;
                        case "Line Items":
                            lv_OverallDiscount.setVisibility(View.GONE);
                            lv_LineitemDiscount.setVisibility(View.VISIBLE);
                            ValidateTaxDiscountInGroups("apply_discount_on", View.VISIBLE);
                            break;
                        case "None":
                        default:
                            lv_OverallDiscount.setVisibility(View.GONE);
                            lv_LineitemDiscount.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                            break;
                    }
                }
                spOnDiscount.setEnabled(true);
                break;
            default:
                lv_OverallDiscount.setVisibility(View.VISIBLE);
                break;
        }

        String Tax_applyOn = QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "apply_tax_on");
        // With tax Over All, tax is charged once on the pre-tax total, so the pre-tax row shows
        // and the tax-on-charges row hides. With Line Items, items carry their own tax and charges
        // are taxed separately, so the reverse holds.
        switch (Tax_applyOn) {
            case "Over All":
                lv_OverallTax.setVisibility(View.VISIBLE);
                lv_LineitemTax.setVisibility(View.GONE);
                lv_preTaxTotal.setVisibility(View.VISIBLE);
                lv_taxOnCharges.setVisibility(View.GONE);
                selectSpinnerValue(spOnTax,"Over All");
                ValidateTaxDiscountInGroups("apply_tax_on",View.GONE);
                spOnTax.setEnabled(false);
                break;
            case "Line Items":
                lv_OverallTax.setVisibility(View.GONE);
                lv_LineitemTax.setVisibility(View.VISIBLE);
                lv_taxOnCharges.setVisibility(View.VISIBLE);
                lv_preTaxTotal.setVisibility(View.GONE);
                selectSpinnerValue(spOnTax,"Line Items");
                ValidateTaxDiscountInGroups("apply_tax_on",View.VISIBLE);
                spOnTax.setEnabled(false);
                break;
            case "None":
                lv_OverallTax.setVisibility(View.GONE);
                lv_LineitemTax.setVisibility(View.GONE);
                lv_preTaxTotal.setVisibility(View.GONE);
                lv_taxOnCharges.setVisibility(View.GONE);
                selectSpinnerValue(spOnTax,"None");
                ValidateTaxDiscountInGroups("apply_tax_on",View.GONE);
                spOnTax.setEnabled(false);
                break;
            case "User Depends":
                if(TaxApplyOn != null) {
                    switch (TaxApplyOn) {
                        case "Over All":
                            lv_OverallTax.setVisibility(View.VISIBLE);
                            lv_LineitemTax.setVisibility(View.GONE);
                            lv_preTaxTotal.setVisibility(View.VISIBLE);
                            lv_taxOnCharges.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_tax_on",View.GONE);
                            break;
                        case "Line Items":
                            lv_OverallTax.setVisibility(View.GONE);
                            lv_LineitemTax.setVisibility(View.VISIBLE);
                            lv_taxOnCharges.setVisibility(View.VISIBLE);
                            lv_preTaxTotal.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_tax_on",View.VISIBLE);
                            break;
                        case "None":
                        default:
                            lv_OverallTax.setVisibility(View.GONE);
                            lv_LineitemTax.setVisibility(View.GONE);
                            lv_preTaxTotal.setVisibility(View.GONE);
                            lv_taxOnCharges.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_tax_on",View.GONE);
                            break;
                    }
                }
                spOnTax.setEnabled(true);
                break;
            default:
                lv_OverallTax.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the name of the price book whose record id the summary keeps.
     */
    private void GetPriceBookName(EditText editText, String record_id) {
        List<String> select_fields = new ArrayList<>();
        select_fields.add("name");
        getEntry.get_entry(myPreference.getData("LOGIN_TOKEN"), myPreference.getData("LOGIN_URL"), "PriceBook",
                record_id, select_fields, new ArrayList<>(), new GetEntry.VolleyResponseListener() {

                    @Override
                    public void onError(String message) {
                        Utils.ErrorHandling(getActivity(), message);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // name_value_list is read as text and parsed again, which works
                            // whether it arrives as an object or as a JSON string. The shown name
                            // is its "name" field's "value".
                            JSONObject entry = new JSONObject(response).getJSONObject("entry_list");
                            JSONObject name = new JSONObject(entry.getString("name_value_list")).getJSONObject("name");
                            editText.setText(FromHtml.getText(name.getString("value")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the field's text, or an empty string when the key is absent or reading it throws.
     */
    private String GetValueFromJSON(JSONObject getAllData, String field_name) {
        String result = "";
        try {
            if(getAllData.has(field_name)) {
                result = getAllData.getString(field_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the products flagged as deal products from every group before a new deal's products
     * are added. Each group's list is rebound and re-totalled. Groups left empty are collected and
     * removed, with their views, by ClearHashMapIfNoItems. When no products are mapped at all,
     * every group view is removed.
     */
    private void ClearBeforeAddingDealItems() {
        if(lineItemHashList.size() > 0) {
            ArrayList<Integer> GroupIDs = new ArrayList<>();
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
                ArrayList<LineItems> DealItems = new ArrayList<>();
                Integer GroupID = entry.getKey();
                ArrayList<LineItems> itemsArrayList = entry.getValue();
                if(!itemsArrayList.isEmpty()) {
                    int GroupID_size = itemsArrayList.size();
                    for (int i = 0; i < GroupID_size; i++) {
                        LineItems LineItems = itemsArrayList.get(i);
                        if (LineItems.isDealProduct()) {
                            DealItems.add(LineItems);
                        }
                    }
                    // Deal items are removed through a second list, so the group list is not
                    // changed while it is being scanned.
                    int DealItemsCount = DealItems.size();
                    if (DealItemsCount > 0) {
                        for (int i = 0; i < DealItemsCount; i++){
                            itemsArrayList.remove(DealItems.get(i));
                        }
                    }
                    LinearLayout linearLayout_grp = (LinearLayout) getViewById(GroupID);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    RecyclerView RV = (RecyclerView) linearLayout_grp.getChildAt(0);
                    productAdapter = new AddProductAdapter((QuotationMainActivity) getActivity(), itemsArrayList, "", new AddProductAdapter.ItemRemoveListener() {
                        @Override
                        public void onRemove(ArrayList<LineItems> finalLineItemList) {
                            calculateTotal(String.valueOf(GroupID),itemsArrayList);
                            if(productNotExistInGrp()) {
                                lineItemHashList = new LinkedHashMap<>();
                            }
                            calculateAllGrpTotal();
                        }

                        @Override
                        public void onItemEdit(LineItems lineItems, boolean deleteValue, int index) {
                            Intent intent = new Intent(LineItemsFragment.this.getActivity(), QuotationProductActivity.class);
                            intent.putExtra("product_details", lineItems);
                            intent.putExtra("position", index);
                            if(LineItemsFragment.this.getActivity() != null) {
                                LineItemsFragment.this.getActivity().startActivity(intent);
                            }
                        }
                    });
                    calculateTotal(String.valueOf(GroupID),itemsArrayList);
                    RV.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                    // A group emptied by this clearing is queued for removal.
                    if(itemsArrayList.isEmpty() || itemsArrayList.size() == 0) {
                        GroupIDs.add(GroupID);
                    }
                }else{
                    GroupIDs.add(GroupID);
                }
            }
            // A second scan picks up groups whose lists were empty; an id queued twice does no
            // harm because ClearHashMapIfNoItems only tests contains.
            if(lineItemHashList.size() > 0) {
                for (Map.Entry<Integer, ArrayList<LineItems>> hashEntry : lineItemHashList.entrySet()) {
                    Integer GroupIDs_key = hashEntry.getKey();
                    ArrayList<LineItems> ProductItemsList = hashEntry.getValue();
                    if(ProductItemsList.isEmpty() || ProductItemsList.size() == 0) {
                        GroupIDs.add(GroupIDs_key);
                    }
                }
            }
            ClearHashMapIfNoItems(GroupIDs);
        }else{
            if(lv_AllGrpProducts.getChildCount() > 0) {
                // walk backwards so removing a group does not skip the next one
                for (int i = lv_AllGrpProducts.getChildCount() - 1; i >= 0; i--) {
                    LinearLayout linearLayout = (LinearLayout) lv_AllGrpProducts.getChildAt(i);
                    lv_AllGrpProducts.removeView(linearLayout);
                }
            }
        }
    }

    /**
     * Removes the views and lineItemHashList entries of the given group ids. A group whose
     * RecyclerView never got an adapter, meaning it never received products, is removed as well.
     */
    public void ClearHashMapIfNoItems(ArrayList<Integer> ItemsList) {
        // walk backwards so removing a group does not skip the next one
        for (int i = lv_AllGrpProducts.getChildCount() - 1; i >= 0; i--) {
            LinearLayout linearLayout_AddGrpProduct = (LinearLayout) lv_AllGrpProducts.getChildAt(i);
            final LinearLayout linearLayout_AddProduct = (LinearLayout) linearLayout_AddGrpProduct.getChildAt(0);
            // Child 0 of a group's root carries the shared group id. Its card holds the arrow at
            // index 0 and the title at index 1.
            int GroupTypeID = linearLayout_AddProduct.getId();
            CardView cardView = (CardView) linearLayout_AddProduct.getChildAt(0);
            LinearLayout linearLayout_cardlayout = (LinearLayout) cardView.getChildAt(0);
            TextView txtTitle = (TextView) linearLayout_cardlayout.getChildAt(1);
            String title = txtTitle.getText().toString();
            // A former deal group is renamed "Group" before the removal checks, so a group that
            // survives reads as an ordinary one.
            if(title.equals(DEAL_LINE_ITEMS)) {
                txtTitle.setText("Group");
            }
            if (ItemsList.contains(GroupTypeID)) {
                lv_AllGrpProducts.removeView(linearLayout_AddGrpProduct);
                lineItemHashList.remove(GroupTypeID);
            } else {
                LinearLayout viewById = (LinearLayout) getViewById(GroupTypeID);
                RecyclerView RV = (RecyclerView) viewById.getChildAt(0);
                if (RV.getAdapter() == null) {
                    lv_AllGrpProducts.removeView(linearLayout_AddGrpProduct);
                }
            }
        }
    }


    /**
     * Loads the discount type and tax option maps into spinnerHashmap, and builds one instance of
     * each dialog's fields so they are in allViews from the start. The dialog methods later
     * replace the fields with fresh instances while allViews keeps these first ones. That is why
     * GetLineItemsData and SetRecordDetails switch on field names to reach the current fields.
     */
    private void AddViewsOfDialogs() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        LinkedHashMap<String, String> linkedMapDiscountType = dbDynamicForm.getDomListValueKey("discount_list");
        DiscountTypeArray = new ArrayList<>(linkedMapDiscountType.keySet());
        spinnerHashmap.put("discount_list", linkedMapDiscountType);
        // Tax options map a display name to a tax id; setTaxDataOnField resolves the chosen label
        // to an id through this map.
        HashMap<String, String> linkedMapTax = dbHandler.getTaxList();
        TaxTypeArray = new ArrayList<>(linkedMapTax.keySet());
        spinnerHashmap.put("tax", linkedMapTax);
        //AddView of Discount Type---------------------
        SelectDiscountView = layoutInflater.inflate(R.layout.select_discount, null);
        spdiscount = (SearchableSpinner) SelectDiscountView.findViewById(R.id.sp_DiscountType);
        spdiscount.setTag(R.id.name, "discount_type");
        spdiscount.setTag(R.id.view_type, "select");
        spdiscount.setTag(R.id.dom_name, "discount_list");
        spdiscount.setTitle("Select Discount Type");
        allViews.add(spdiscount);
        spinnerDiscountAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,DiscountTypeArray);
        spdiscount.setAdapter(spinnerDiscountAdapter);
        tvDiscountAmnt = (TextView) SelectDiscountView.findViewById(R.id.txt_discountAmount);
        editDiscountRate = (EditText) SelectDiscountView.findViewById(R.id.edit_dicountRate);
        editDiscountRate.setTag(R.id.name, "discount_rate");
        editDiscountRate.setTag(R.id.view_type, "text");
        allViews.add(editDiscountRate);
        //AddView of Select Tax On charges---------------------
        SelectTaxOnChargesView = layoutInflater.inflate(R.layout.select_tax, null);
        spGSTOnCharges = (SearchableSpinner) SelectTaxOnChargesView.findViewById(R.id.sp_Type);
        spGSTOnCharges.setTag(R.id.name, "tax_on_charges_group");
        spGSTOnCharges.setTag(R.id.view_type, "select");
        spGSTOnCharges.setTag(R.id.dom_name, "tax");
        spGSTOnCharges.setTitle("Select Tax");
        allViews.add(spGSTOnCharges);
        spinnerTOCArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGSTOnCharges.setAdapter(spinnerTOCArrayAdapter);
        txtAmountTaxOnCharges = (TextView) SelectTaxOnChargesView.findViewById(R.id.txt_Amount);
        editDetailsTaxOnCharges = (EditText) SelectTaxOnChargesView.findViewById(R.id.edit_Details);
        editDetailsTaxOnCharges.setTag(R.id.name, "tax_on_charges_details");
        editDetailsTaxOnCharges.setTag(R.id.view_type, "text");
        allViews.add(editDetailsTaxOnCharges);
        //AddView of Select Tax ---------------------
        SelectTaxView = layoutInflater.inflate(R.layout.select_tax, null);
        spGST = (SearchableSpinner) SelectTaxView.findViewById(R.id.sp_Type);
        spGST.setTag(R.id.name, "tax_group");
        spGST.setTag(R.id.dom_name, "tax");
        spGST.setTitle("Select Tax");
        spGST.setTag(R.id.view_type, "select");
        allViews.add(spGST);
        spinnerTaxArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,TaxTypeArray);
        spGST.setAdapter(spinnerTaxArrayAdapter);
        txtTaxAmount = (TextView) SelectTaxView.findViewById(R.id.txt_Amount);
        editTaxDetails = (EditText) SelectTaxView.findViewById(R.id.edit_Details);
        editTaxDetails.setTag(R.id.name, "tax_details");
        editTaxDetails.setTag(R.id.view_type, "text");
        allViews.add(editTaxDetails);
    }

    /**
     * Returns the key at position i in the map's key order. This matches the spinner only because
     * the adapter list was built from the same key set; an index past the end throws.
     */
    private String getItem(int i,HashMap<String, String> stringStringHashMap) {
        Object[] objectArrayKeySet = stringStringHashMap.keySet().toArray();
        Object objKey = objectArrayKeySet[i];
        return String.valueOf(objKey);
    }

    /**
     * Recomputes every view in totalCalculationViews by summing its named field over every product
     * of every group; optional products add nothing. For line_total it also stores grandTotal and
     * calls calculateCharges after each product, so the final call sees the full sum.
     */
    final void calculateAllGrpTotal() {
        for (View view : totalCalculationViews) {
            TextView txt = (TextView) view;
            double total = 0.0;
            // With no groups, one blank LineItems is summed under key 0 to refresh the views, and
            // the map is then replaced by a new empty one.
            if (lineItemHashList.size() == 0) {
                ArrayList<LineItems> fullgroupProducts = new ArrayList<>();
                LineItems lineItems = new LineItems();
                fullgroupProducts.add(lineItems);
                lineItemHashList.put(0,fullgroupProducts);
                for (ArrayList<LineItems> arrayList : lineItemHashList.values()) {
                    for (LineItems lineItems1 : arrayList) {
                        switch (txt.getTag(R.id.name).toString()) {
                            case "quantity":
                                total = total + Double.parseDouble(lineItems1.getQuantity());
                                txt.setText(QuotationClassRoom.StringConversion(total));
                                break;
                            case "tax_total":
                                total = total + Double.parseDouble(lineItems1.getTaxTotal());
                                txt.setText(QuotationClassRoom.StringConversion(total));
                                break;
                            case "line_total":
                                total = total + Double.parseDouble(lineItems1.getGrandTotal());
                                txt.setText(QuotationClassRoom.StringConversion(total));
                                grandTotal = total;
                                calculateCharges(chargesList);
                                break;
                            case "discount_total":
                                total = total + Double.parseDouble(lineItems1.getDiscountAmount());
                                txt.setText(QuotationClassRoom.StringConversion(total));
                                break;
                            case "group_sub_total":
                                total = total + Double.parseDouble(lineItems1.getSubTotal());
                                txt.setText(QuotationClassRoom.StringConversion(total));
                                break;
                        }
                    }
                }
                lineItemHashList = new LinkedHashMap<>();
            }else {
                for (ArrayList<LineItems> arrayList : lineItemHashList.values()) {
                    for (LineItems lineItems : arrayList) {
                        switch (txt.getTag(R.id.name).toString()) {
                            case "quantity":
                                total = total + isProductSelectedToOptional(lineItems.getOptional(),lineItems.getQuantity());
                                txt.setText(QuotationClassRoom.StringConversion(total));
                                break;
                            case "tax_total":
                                // Item tax is summed only while tax applies on Line Items;
                                // otherwise the view keeps its previous text.
                                if (spOnTax.getSelectedItem().toString().equals("Line Items")) {
                                    total = total + isProductSelectedToOptional(lineItems.getOptional(),lineItems.getTaxTotal());
                                    txt.setText(QuotationClassRoom.StringConversion(total));
                                }
                                break;
                            // Line total: each non-optional product's grand total, plus its
                            // discount unless discount applies on Line Items, minus its tax unless
                            // tax applies on Line Items. Example with tax Over All and no
                            // discount: grand total 1180 with tax 180 gives 1000, and
                            // calculateCharges then applies the overall tax to that figure.
                            case "line_total":
                                total = total + isProductSelectedToOptional(lineItems.getOptional(),lineItems.getGrandTotal());
                                if (!spOnDiscount.getSelectedItem().toString().equals("Line Items")) {
                                    if(!lineItems.getOptional()) {
                                        total = total + Double.parseDouble(lineItems.getDiscountAmount());
                                    }
                                }
                                if (!spOnTax.getSelectedItem().toString().contains("Line Items")) {
                                    if(!lineItems.getOptional()) {
                                        total = total - Double.parseDouble(lineItems.getTaxTotal());
                                    }
                                }
                                txt.setText(QuotationClassRoom.StringConversion(total));
                                grandTotal = total;
                                calculateCharges(chargesList);
                                break;
                            case "discount_total":
                                total = total + isProductSelectedToOptional(lineItems.getOptional(),lineItems.getDiscountAmount());
                                txt.setText(QuotationClassRoom.StringConversion(total));
                                break;
                            case "group_sub_total":
                                // A subscription product counts its total subscription amount when
                                // that amount parses above zero, and its sub total otherwise. An
                                // unparsable amount is treated as 0 and falls back to the sub
                                // total.
                                if (lineItems.getSubscriptionBased() != null && lineItems.getSubscriptionBased().equals("1")) {
                                    double amount = 0;
                                    try {
                                        amount = Double.parseDouble(lineItems.getTotalSubscriptionAmount());
                                    } catch (Exception e) {
                                    }
                                    if (amount <= 0) {
                                        total = total + isProductSelectedToOptional(lineItems.getOptional(),lineItems.getSubTotal());
                                        txt.setText(QuotationClassRoom.StringConversion(total));
                                    } else {
                                        total = total + isProductSelectedToOptional(lineItems.getOptional(),lineItems.getTotalSubscriptionAmount());
                                        txt.setText(QuotationClassRoom.StringConversion(total));
                                    }
                                } else {
                                    total = total + isProductSelectedToOptional(lineItems.getOptional(),lineItems.getSubTotal());
                                    txt.setText(QuotationClassRoom.StringConversion(total));
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Optional products contribute 0. Any other value must parse as a number, or
     * NumberFormatException reaches the caller.
     */
    private double isProductSelectedToOptional(Boolean optional, String value) {
        double ans;
        if(optional) {
            ans = 0;
        }else{
            ans = Double.parseDouble(value);
        }
        return ans;
    }

    /**
     * Recomputes one group's totals row. For each TextView in the row it sums the matching field
     * of the group's non-optional products, chosen by tag: quantity, amount, discount, tax or
     * total. Blank fields are set to "00.0" on the product itself, so later parses here and in
     * calculateAllGrpTotal succeed. The method ends by recomputing the overall totals, even when
     * the group id is empty.
     */
    private void calculateTotal(String string_group_id,ArrayList<LineItems> fullgroupProducts) {
        if(string_group_id != null && !string_group_id.equals("")) {
            int group_view_id = Integer.parseInt(string_group_id);
            LinearLayout linearLayout_grp = (LinearLayout) getViewById(group_view_id);
            // Layout path: child 1 of the group body is the totals block, whose child 1 holds one
            // RelativeLayout per total, each with its value TextView at index 1.
            LinearLayout LVTotalView = (LinearLayout) linearLayout_grp.getChildAt(1);
            LinearLayout innerTotalView = (LinearLayout) LVTotalView.getChildAt(1);
            for (int i = 0; i < innerTotalView.getChildCount(); i++) {
                RelativeLayout relativeLayout = (RelativeLayout) innerTotalView.getChildAt(i);
                TextView txt = (TextView) relativeLayout.getChildAt(1);
                double totals = 0.0;
                for (LineItems viewProductsView : fullgroupProducts) {
                    if (txt.getTag(R.id.name).toString().contains("quantity")) {
                        if(viewProductsView.getQuantity().equals("")) {
                            viewProductsView.setQuantity("00.0");
                        }
                        // Optional products add nothing to the quantity.
                        totals += isProductSelectedToOptional(viewProductsView.getOptional(),viewProductsView.getQuantity());
                    } else {
                        if (txt.getTag(R.id.name).toString().contains("amount")) {
                            if(viewProductsView.getSubTotal().equals("")) {
                                viewProductsView.setSubTotal("00.0");
                            }
                            if(viewProductsView.getTotalSubscriptionAmount().equals("")) {
                                viewProductsView.setTotalSubscriptionAmount("00.0");
                            }
                            // The group amount follows the same subscription rule as
                            // group_sub_total in calculateAllGrpTotal.
                            if (viewProductsView.getSubscriptionBased() != null && viewProductsView.getSubscriptionBased().equals("1")) {
                                double amount = 0;
                                try {
                                    amount = Double.parseDouble(viewProductsView.getTotalSubscriptionAmount());
                                } catch (Exception e) {
                                }
                                if (amount <= 0) {
                                    totals += isProductSelectedToOptional(viewProductsView.getOptional(),viewProductsView.getSubTotal());
                                } else {
                                    totals += isProductSelectedToOptional(viewProductsView.getOptional(),viewProductsView.getTotalSubscriptionAmount());
                                }
                            } else {
                                totals += isProductSelectedToOptional(viewProductsView.getOptional(),viewProductsView.getSubTotal());
                            }
                        } else {
                            if (txt.getTag(R.id.name).toString().contains("discount")) {
                                if(viewProductsView.getDiscountAmount().equals("")) {
                                    viewProductsView.setDiscountAmount("00.0");
                                }
                                totals += isProductSelectedToOptional(viewProductsView.getOptional(),viewProductsView.getDiscountAmount());
                            } else {
                                if (txt.getTag(R.id.name).toString().contains("tax")) {
                                    if(viewProductsView.getTaxTotal().equals("")) {
                                        viewProductsView.setTaxTotal("00.0");
                                    }
                                    totals += isProductSelectedToOptional(viewProductsView.getOptional(),viewProductsView.getTaxTotal());
                                } else {
                                    if (!txt.getTag(R.id.name).toString().contains("quantity")) {
                                        // The group total follows the line_total rule of
                                        // calculateAllGrpTotal: add the discount back unless
                                        // discount is per item, and subtract the tax unless tax is
                                        // per item.
                                        if (txt.getTag(R.id.name).toString().contains("total")) {
                                            if(viewProductsView.getGrandTotal().equals("")) {
                                                viewProductsView.setGrandTotal("00.0");
                                            }
                                            totals += isProductSelectedToOptional(viewProductsView.getOptional(),viewProductsView.getGrandTotal());
                                            if (!spOnDiscount.getSelectedItem().toString().equals("Line Items")) {
                                                if(!viewProductsView.getOptional()) {
                                                    totals += Double.parseDouble(viewProductsView.getDiscountAmount());
                                                }
                                            }
                                            if (spOnTax.getSelectedItem().toString().contains("Line Items")) {
                                            } else {
                                                if(!viewProductsView.getOptional()) {
                                                    totals -= Double.parseDouble(viewProductsView.getTaxTotal());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                txt.setText(QuotationClassRoom.StringConversion(totals));
            }
        }
        calculateAllGrpTotal();
    }

    /**
     * Inflates one group card, gives its key views the new GroupCounts value as id and GetFieldID
     * tags, names it, wires its buttons, and appends it to lv_AllGrpProducts. Edit groups take the
     * saved name and id, deal groups take the given name with a random id, and other groups are
     * named "Group n". Deal and edit groups then receive their products through SetproductsInGrps
     * under the new id.
     */
    public void AddGrpProduct(String grp_recordId, String grp_Name, boolean fromRecordEdit,ArrayList<LineItems> fullgroupProducts,boolean isDealItem) {
        // Name example: with two groups b is 3. If "Group 3" is already taken the new group is
        // named "Group 4", otherwise "Group 3"; only one step of collision is checked.
        int b = lv_AllGrpProducts.getChildCount() + 1;
        final int generated = this.GroupCounts + 1;
        this.GroupCounts = generated;
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.add_products_group, lv_AllGrpProducts, false);

        LinearLayout linearMain = view.findViewById(R.id.linearMain);
        // Several views of one group share this id, so the lookups in getViewById, getGrpNameAndID
        // and the click handlers walk lv_AllGrpProducts and compare ids rather than calling
        // findViewById.
        linearMain.setId(this.GroupCounts);

        LinearLayout linearLayout_grp = view.findViewById(R.id.linear_grp);
        linearLayout_grp.setTag(R.id.name, GetFieldID("linearGrp"));
        linearLayout_grp.setId(this.GroupCounts);

        LinearLayout lvInner = view.findViewById(R.id.lvInner);
        lvInner.setTag(R.id.name, GetFieldID("linearInner"));
        lvInner.setId(this.GroupCounts);

        TextView textView_group_name = view.findViewById(R.id.txtTitle);
        textView_group_name.setTag(R.id.view_type, "text");
        textView_group_name.setTag(R.id.name, GetFieldID("cardTitle"));
        textView_group_name.setId(this.GroupCounts);

        if(fromRecordEdit) {
            textView_group_name.setText(grp_Name);
            // unique_id is what GetLineItemsData writes as GroupId; edited groups keep their
            // stored id.
            textView_group_name.setTag(R.id.unique_id,grp_recordId);
        }else{
            if(isDealItem){
                textView_group_name.setText(grp_Name);
                String RandomText = QuotationClassRoom.generateRandom();
                textView_group_name.setTag(R.id.unique_id,RandomText);
            }else {
                if (getLineItemGrpView("Group " + b)) {
                    textView_group_name.setText("Group " + (b + 1));
                } else {
                    textView_group_name.setText("Group " + b);
                }
                String RandomText = QuotationClassRoom.generateRandom();
                textView_group_name.setTag(R.id.unique_id,RandomText);
            }
        }

        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setTag(R.id.name, GetFieldID("recyclerItems"));
        recyclerView.setId(this.GroupCounts);

        LinearLayoutManager sectionsegmentation = new LinearLayoutManager(getActivity());
        sectionsegmentation.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sectionsegmentation);

        TextView textView = view.findViewById(R.id.txtAddProduct);
        textView.setTag(R.id.name, GetFieldID("addProduct"));
        textView.setTag(R.id.view_type, "text");
        textView.setId(this.GroupCounts);

        TextView txtAddGrpProduct = view.findViewById(R.id.txtAddGrpProduct);
        txtAddGrpProduct.setTag(R.id.name, GetFieldID("addGrpProduct"));
        txtAddGrpProduct.setTag(R.id.view_type, "text");
        txtAddGrpProduct.setId(this.GroupCounts);

        IconicsTextView deleteImageView = view.findViewById(R.id.deleteImageView);
        deleteImageView.setTag(R.id.name, GetFieldID("deleteImg"));
        deleteImageView.setId(this.GroupCounts);
        TextView editImageView = view.findViewById(R.id.editImageView);
        editImageView.setTag(R.id.name, GetFieldID("editImg"));
        editImageView.setId(this.GroupCounts);

        IconicsTextView downImg = view.findViewById(R.id.downImg);
        downImg.setTag(R.id.name, GetFieldID("downArrow"));

        RelativeLayout rel_discount_total = view.findViewById(R.id.rel_discount_total);
        rel_discount_total.setTag(R.id.name, GetFieldID("rel_discount_total"));
        rel_discount_total.setTag(R.id.view_type, "text");
        rel_discount_total.setId(this.GroupCounts);
        RelativeLayout rel_tax_total = view.findViewById(R.id.rel_tax_total);
        rel_tax_total.setTag(R.id.name, GetFieldID("rel_tax_total"));
        rel_tax_total.setTag(R.id.view_type, "text");
        rel_tax_total.setId(this.GroupCounts);
        TextView txtQuantity = view.findViewById(R.id.txt_quantity);
        txtQuantity.setTag(R.id.name, "quantity");
        txtQuantity.setTag(R.id.view_type, "text");
        TextView txtSubTotal = view.findViewById(R.id.txt_subtotal);
        txtSubTotal.setTag(R.id.name, "amount");
        txtSubTotal.setTag(R.id.view_type, "text");
        TextView txtDiscountTotal = view.findViewById(R.id.txt_discount_total);
        txtDiscountTotal.setTag(R.id.name, "discount");
        txtDiscountTotal.setTag(R.id.view_type, "text");
        TextView txtTaxTotal = view.findViewById(R.id.txt_tax_total);
        txtTaxTotal.setTag(R.id.name, "tax");
        txtTaxTotal.setTag(R.id.view_type, "text");
        TextView txt_groupTotal = view.findViewById(R.id.txt_groupTotal);
        txt_groupTotal.setTag(R.id.name, "total");
        txt_groupTotal.setTag(R.id.view_type, "text");
        // The card is attached before ValidateConfig runs below, so that method's walk over
        // lv_AllGrpProducts reaches this group too.
        lv_AllGrpProducts.addView(view);

        // "Add product" opens the product screen, passing the group id as VIEW_ID.
        textView.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), QuotationProductActivity.class);
            intent.putExtra("VIEW_ID",view1.getId());
            startActivity(intent);
        });
        // The group master picker uses the group id as its request code; onActivityResult reads it
        // back to know which group to fill.
        txtAddGrpProduct.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("relate_module", "ProductGroupMaster");
            intent.putExtra("select_fields", QuotationClassRoom.GetSelectedFields("ProductGroupMaster"));
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            startActivityForResult(intent,view1.getId());
        });

        // Tapping a group toggles its body and flips the arrow icon; the loop finds the body by
        // comparing ids with this group.
        linearLayout_grp.setOnClickListener(view1 -> {
            if(lv_AllGrpProducts != null) {
                for (int j = 0; j < lv_AllGrpProducts.getChildCount(); j++) {
                    LinearLayout linearLayout_AddGrpProduct = (LinearLayout) lv_AllGrpProducts.getChildAt(j);
                    final LinearLayout linearLayout_AddProduct = (LinearLayout) linearLayout_AddGrpProduct.getChildAt(0);
                    CardView cardView = (CardView) linearLayout_AddProduct.getChildAt(0);
                    LinearLayout LVChild = (LinearLayout) linearLayout_AddProduct.getChildAt(1);
                    LinearLayout linearLayout_cardlayout = (LinearLayout) cardView.getChildAt(0);
                    IconicsTextView txtAngleDown = (IconicsTextView) linearLayout_cardlayout.getChildAt(0);
                    if (linearLayout_grp.getId() == LVChild.getId()) {
                        if (LVChild.getVisibility() == View.VISIBLE) {
                            LVChild.setVisibility(View.GONE);
                            txtAngleDown.setText("{faw-angle-up}");
                        } else {
                            LVChild.setVisibility(View.VISIBLE);
                            txtAngleDown.setText("{faw-angle-down}");
                        }
                    }
                }
            }
        });

        // Deleting removes the card and the group's products, then recomputes the overall totals.
        // view1's id is the group id, which is also the map key.
        deleteImageView.setOnClickListener(view1 -> {
            AlertDialogCustom.showConfirmationDialog(getActivity(),
                    getActivity().getResources().getString(R.string.grp_dlt_title), getActivity().getResources().getString(R.string.grp_dlt_msg),
                    "Yes", "No", true, new AlertDialogCustom.OnAlertType() {
                        @Override
                        public void OnDialogButtonClickListener(AlertDialogCustom.DialogButton clicked) {
                            if (clicked == AlertDialogCustom.DialogButton.POSITIVE) {
                                lv_AllGrpProducts.removeView(view);
                                lineItemHashList.remove(Integer.valueOf(view1.getId()));
                                calculateAllGrpTotal();
                            }
                        }
                    });
        });
        editImageView.setOnClickListener(view1 -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater_group_sync = LayoutInflater.from(getActivity());
            View rl_group_sync_view = layoutInflater_group_sync.inflate(R.layout.change_grp_name_dialog, null, false);
            builder.setView(rl_group_sync_view);
            builder.setIcon(R.mipmap.ic_launcher);
            EditText edit_change_grp_name = rl_group_sync_view.findViewById(R.id.edit_change_grp_name);
            edit_change_grp_name.setText(textView_group_name.getText().toString());
            edit_change_grp_name.setSelection(textView_group_name.getText().toString().length());
            // Saving a name: an empty new name, or an empty existing title anywhere, stops
            // silently. A name equal to another group's title stops with a warning. Otherwise the
            // title whose id matches this group's edit icon is renamed.
            builder.setPositiveButton("Save", (dialog, id) -> {
                boolean isduplicate = false;
                TextView text = new TextView(getActivity());
                String grp_name = edit_change_grp_name.getText().toString().trim();
                if (lv_AllGrpProducts != null) {
                    for (int i = 0; i < lv_AllGrpProducts.getChildCount(); i++) {
                        LinearLayout linearLayouts_AddGrpProduct = (LinearLayout) lv_AllGrpProducts.getChildAt(i);
                        final LinearLayout linearLayout_AddProduct = (LinearLayout) linearLayouts_AddGrpProduct.getChildAt(0);
                        CardView cardView = (CardView) linearLayout_AddProduct.getChildAt(0);
                        LinearLayout linearLayout_cardlayout = (LinearLayout) cardView.getChildAt(0);
                        TextView txtTitle = (TextView) linearLayout_cardlayout.getChildAt(1);
                        if (!grp_name.isEmpty() && !txtTitle.getText().toString().trim().isEmpty()) {
                            if (grp_name.equals(txtTitle.getText().toString().trim())) {
                                if (editImageView.getId() != txtTitle.getId()) {
                                    ToastMsgCustom.ShowWarningMsg(getActivity(), "Duplicate Group Names.");
                                    isduplicate = true;
                                    break;
                                }
                            }
                            if (editImageView.getId() == txtTitle.getId()) {
                                text = txtTitle;
                            }
                        }else{
                            isduplicate = true;
                            break;
                        }
                    }
                    if(!isduplicate) {
                        text.setText(grp_name);
                    }
                }
            });
            builder.setNegativeButton("Cancel", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("Group Name");
            alertDialog.show();
        });

        // A new group follows the configured modes, which also sets the visibility of its discount
        // and tax total rows.
        if(Type.equals("CREATE_RECORD") || Type.equals("RELATE_RECORD")) {
            ValidateConfig();
        }

        // txtAddGrpProduct carries the same group id as the rest of the card, so the products land
        // in this group.
        if(isDealItem || fromRecordEdit) {
            SetproductsInGrps(fullgroupProducts, txtAddGrpProduct.getId());
        }
    }

    /**
     * Merges products into group grp_id. Each item is tagged with the group id, then appended
     * (PRODUCT_POSITION) or written at its position in the group's list. The list is stored in
     * lineItemHashList, the group's RecyclerView is rebound and the totals are recomputed. Binding
     * happens once per item, so a batch of n products binds n adapters in turn, the last one over
     * the full list.
     */
    public void SetproductsInGrps(ArrayList<LineItems> lineItemsArrayList,int grp_id) {
        if(lineItemsArrayList.size() > 0) {
            for (LineItems lineItems : lineItemsArrayList) {
                if (lineItems != null) {
                    lineItems.setProductGroupID(""+grp_id);
                    ArrayList<LineItems> finalLineItemList = new ArrayList<>() ;
                    // While the map is empty a fresh list is used and the item is appended,
                    // whatever its position.
                    if (lineItemHashList.size() > 0 ) {
                        if(lineItemHashList.get(Integer.parseInt(lineItems.getProductGroupID())) != null) {
                            finalLineItemList = lineItemHashList.get(Integer.parseInt(lineItems.getProductGroupID()));
                        }else{
                            finalLineItemList = new ArrayList<>();
                        }

                        if (lineItems.getProductPosition() != PRODUCT_POSITION) {
                            if (finalLineItemList != null) {
                                finalLineItemList.set(lineItems.getProductPosition(), lineItems);
                            }
                        } else {
                            if (finalLineItemList != null) {
                                finalLineItemList.add(lineItems);
                            }
                        }
                    } else {
                        finalLineItemList.add(lineItems);
                    }
                    lineItemHashList.put(Integer.parseInt(lineItems.getProductGroupID()), finalLineItemList);
                    LinearLayout linearLayout_grp = (LinearLayout) getViewById(Integer.parseInt(lineItems.getProductGroupID()));
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    RecyclerView RV = (RecyclerView) linearLayout_grp.getChildAt(0);
                    ArrayList<LineItems> groupItems = finalLineItemList;
                    // Removal recomputes the group. If no group's first product still has a master
                    // id, the whole map is reset before the overall totals are recomputed.
                    productAdapter = new AddProductAdapter((QuotationMainActivity) getActivity(), finalLineItemList, "", new AddProductAdapter.ItemRemoveListener() {
                        @Override
                        public void onRemove(ArrayList<LineItems> removedItems) {
                            calculateTotal(lineItems.getProductGroupID(),groupItems);
                            if(productNotExistInGrp()) {
                                lineItemHashList = new LinkedHashMap<>();
                            }
                            calculateAllGrpTotal();
                        }

                        @Override
                        public void onItemEdit(LineItems lineItems, boolean deleteValue, int index) {
                            Intent intent = new Intent(LineItemsFragment.this.getActivity(), QuotationProductActivity.class);
                            intent.putExtra("product_details", lineItems);
                            intent.putExtra("position", index);
                            if(LineItemsFragment.this.getActivity() != null) {
                                LineItemsFragment.this.getActivity().startActivity(intent);
                            }
                        }
                    });
                    calculateTotal(lineItems.getProductGroupID(),finalLineItemList);
                    RV.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True when any group title, trimmed, equals grp_name.
     */
    private boolean getLineItemGrpView(String grp_name) {
        boolean isduplicate = false;
        if(lv_AllGrpProducts != null) {
            if (lv_AllGrpProducts.getChildCount() > 0) {
                for (int j = 0; j < lv_AllGrpProducts.getChildCount(); j++) {
                    LinearLayout linearLayout_AddGrpProduct = (LinearLayout) lv_AllGrpProducts.getChildAt(j);
                    final LinearLayout LVParent = (LinearLayout) linearLayout_AddGrpProduct.getChildAt(0);
                    final CardView MainCardView = (CardView) LVParent.getChildAt(0);
                    final LinearLayout LVMainCardView = (LinearLayout) MainCardView.getChildAt(0);
                    final TextView tvGroup = (TextView) LVMainCardView.getChildAt(1);
                    if (grp_name.equals(tvGroup.getText().toString().trim())) {
                        isduplicate = true;
                    }
                }
            }
        }
        return isduplicate;
    }

    /**
     * Finds the group whose title id equals view_id and returns its body layout, the second child
     * of the group's parent layout. Returns null when no group matches. Callers cast the result
     * and index into its children.
     */
    private View getViewById(int view_id) {
        LinearLayout linearLayout = null;
        if(lv_AllGrpProducts != null) {
            for (int j = 0; j < lv_AllGrpProducts.getChildCount(); j++) {
                LinearLayout linearLayout_AddGrpProduct = (LinearLayout) lv_AllGrpProducts.getChildAt(j);
                final LinearLayout LVParent = (LinearLayout) linearLayout_AddGrpProduct.getChildAt(0);
                final LinearLayout linearLayout_AddProduct = (LinearLayout) LVParent.getChildAt(1);
                final CardView MainCardView = (CardView) LVParent.getChildAt(0);
                final LinearLayout LVMainCardView = (LinearLayout) MainCardView.getChildAt(0);
                final TextView tvGroup = (TextView) LVMainCardView.getChildAt(1);
                if (view_id == tvGroup.getId()) {
                    linearLayout = linearLayout_AddProduct;
                }
            }
        }
        return linearLayout;
    }

    /**
     * Loads the charges configuration saved under "charges" in preferences into TaxesAdapter,
     * shown in two columns. It then binds the summary views and gives them R.id.name tags. Those
     * tags become the keys of the saved summary, and the views added to allViews are the ones
     * saved and restored.
     */
    private void createForm(View view_parent) {
        if (myPreference.getData("charges") != null) {
            String tax_details = myPreference.getData("charges");
            try {
                JSONObject jsonObject = new JSONObject(tax_details);
                taxesAdapter = new TaxesAdapter(getActivity(), QuotationClassRoom.GetArrayListOfMap(jsonObject), chargesList);
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                // Items of adapter view type 2 take the full row; other items take one of two
                // columns.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (taxesAdapter != null) {
                            switch (taxesAdapter.getItemViewType(position)) {
                                case 2:
                                    return 2;
                                default:
                                    return 1;
                            }
                        } else {
                            return -1;
                        }
                    }
                });
                // The adapter reports charge edits to calculateCharges and hands over its own
                // input views so they are saved and restored with the summary.
                taxesAdapter.setChargesData(new TaxesAdapter.ChargesData() {
                    @Override
                    public void sendCharges(ArrayList<View> tax_charges_list) {
                        calculateCharges(tax_charges_list);
                    }

                    @Override
                    public void getAllChargesView(ArrayList<View> tax_charges) {
                        allViews.addAll(tax_charges);
                    }
                });
                RecyclerView taxes_recycler = view_parent.findViewById(R.id.taxes_recycler);
                taxes_recycler.setLayoutManager(gridLayoutManager);
                taxes_recycler.setHasFixedSize(true);
                taxes_recycler.setAdapter(taxesAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        LinearMAIN = view_parent.findViewById(R.id.linear_totals);
        // On create the totals block stays hidden until the first group is added.
        if (Type.equals("CREATE_RECORD")) {
            LinearMAIN.setVisibility(View.GONE);
        }
        txtLineTotal = view_parent.findViewById(R.id.txt_line_total);
        pricebook_del_itextview = view_parent.findViewById(R.id.pricebook_del_itextview);
        lv_AllGrpProducts = view_parent.findViewById(R.id.lv_AllGrpProducts);
        line_product = view_parent.findViewById(R.id.line_product);
        CheckBox checkbox_show_grp_total = view_parent.findViewById(R.id.checkbox_show_grp_total);
        checkbox_show_grp_total.setTag(R.id.view_type, "checkbox");
        checkbox_show_grp_total.setTag(R.id.name, "show_group_total");
        allViews.add(checkbox_show_grp_total);
        CheckBox checkbox_show_grand_total = view_parent.findViewById(R.id.checkbox_show_grand_total);
        checkbox_show_grand_total.setTag(R.id.view_type, "checkbox");
        checkbox_show_grand_total.setTag(R.id.name, "show_grand_total");
        allViews.add(checkbox_show_grand_total);
        editPriceBook = view_parent.findViewById(R.id.edit_pricebook);
        editPriceBook.setTag(R.id.name, "price_book_name");
        editPriceBook.setTag(R.id.record_id, "");
        editPriceBook.setCursorVisible(false);
        editPriceBook.setFocusable(false);
        editPriceBook.setClickable(true);
        editPriceBook.setTextSize(16);
        editPriceBook.setTag(R.id.view_type, "relate");
        allViews.add(view_parent.findViewById(R.id.edit_pricebook));
        spOnDiscount = view_parent.findViewById(R.id.sp_OnDiscount);
        spOnDiscount.setTag(R.id.name, "discount_apply_on");
        spOnDiscount.setTag(R.id.view_type, "select");
        allViews.add(view_parent.findViewById(R.id.sp_OnDiscount));
        spOnTax = view_parent.findViewById(R.id.sp_OnTax);
        spOnTax.setTag(R.id.name, "tax_apply_on");
        spOnTax.setTag(R.id.view_type, "select");
        allViews.add(view_parent.findViewById(R.id.sp_OnTax));
        spCurrency = view_parent.findViewById(R.id.sp_Currency);
        spCurrency.setTag(R.id.name, "currency");
        spCurrency.setTag(R.id.view_type, "select");
        allViews.add(view_parent.findViewById(R.id.sp_Currency));
        lv_LineitemDiscount = view_parent.findViewById(R.id.lv_lineitem_discount);
        lv_LineitemTax = view_parent.findViewById(R.id.lv_lineitem_taxtotal);
        lv_OverallDiscount = view_parent.findViewById(R.id.lv_Overall_Discount);
        lv_OverallDiscount.setTag(R.id.name, "lv_OverallDiscount");
        txtOverallDiscount = view_parent.findViewById(R.id.txt_Overall_discount);
        txtOverallDiscount.setTag(R.id.name, "discount");
        txtOverallDiscount.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_Overall_discount));
        lv_OverallTax = view_parent.findViewById(R.id.lv_Overall_Tax);
        lv_OverallTax.setTag(R.id.name, "lv_OverallTax");
        txtOverallTax = view_parent.findViewById(R.id.txt_Overall_tax);
        txtOverallTax.setTag(R.id.name, "tax");
        txtOverallTax.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_Overall_tax));
        lv_charges = view_parent.findViewById(R.id.lv_charges);
        lv_charges.setTag(R.id.name, GetFieldID("lv_charges"));
        lv_charges.setTag(R.id.view_type, "text");
        txtChargesLbl = view_parent.findViewById(R.id.txtCharges);
        txtChargesLbl.setTag(R.id.name, "charges_name");
        txtChargesLbl.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txtCharges));
        lv_preTaxTotal = view_parent.findViewById(R.id.lv_pre_tax_total);
        lv_taxOnCharges = view_parent.findViewById(R.id.lv_tax_on_charges);
        txtGrandTotal = view_parent.findViewById(R.id.txt_grand_total);
        txtGrandTotal.setTag(R.id.name, "grand_total");
        txtGrandTotal.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_grand_total));

        TextView txtDiscountTotal = view_parent.findViewById(R.id.txt_discount_total);
        txtDiscountTotal.setTag(R.id.name, "discount_total");
        txtDiscountTotal.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_discount_total));

        TextView txt_subtotal = view_parent.findViewById(R.id.txt_sub_total);
        txt_subtotal.setTag(R.id.name, "group_sub_total");
        txt_subtotal.setTag(R.id.view_type, "text");
        txtLineTotal = view_parent.findViewById(R.id.txt_line_total);
        txtLineTotal.setTag(R.id.name, "line_total");
        txtLineTotal.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_line_total));
        TextView txt_quantity_total = view_parent.findViewById(R.id.txt_quantity_total);
        txt_quantity_total.setTag(R.id.name, "quantity");
        txt_quantity_total.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_quantity_total));
        TextView txtTotalTax = view_parent.findViewById(R.id.txt_tax_total);
        txtTotalTax.setTag(R.id.name, "tax_total");
        txtTotalTax.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_tax_total));

        txtTaxOnCharges = view_parent.findViewById(R.id.txt_tax_on_charges);
        txtTaxOnCharges.setTag(R.id.name, "tax_on_charges");
        txtTaxOnCharges.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_tax_on_charges));
        txtPreTaxTotal = view_parent.findViewById(R.id.txt_pre_tax_total);
        txtPreTaxTotal.setTag(R.id.name, "pre_tax_total");
        txtPreTaxTotal.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.txt_pre_tax_total));
        editAdjustment = view_parent.findViewById(R.id.edit_adjustment);
        editAdjustment.setTag(R.id.name, "adjustment");
        editAdjustment.setTag(R.id.view_type, "text");
        allViews.add(view_parent.findViewById(R.id.edit_adjustment));

        // The order here is the order in which calculateAllGrpTotal updates the views.
        totalCalculationViews.add(txtDiscountTotal);
        totalCalculationViews.add(txt_subtotal);
        totalCalculationViews.add(txtLineTotal);
        totalCalculationViews.add(txt_quantity_total);
        totalCalculationViews.add(txtTotalTax);
        totalCalculationViews.add(txtTaxOnCharges);
        totalCalculationViews.add(txtPreTaxTotal);

        txtChargesLbl = view_parent.findViewById(R.id.txtCharges);
        txtChargesLbl.setTag(R.id.name, "charges_name");
        txtChargesLbl.setTag(R.id.view_type, "text");
        allViews.add(txtChargesLbl);
        txtChargesAmnt = view_parent.findViewById(R.id.charges);
        txtChargesAmnt.setTag(R.id.name, "charges");
        txtChargesAmnt.setTag(R.id.view_type, "text");
        allViews.add(txtChargesAmnt);
        chargesList.add(txtChargesAmnt);
    }

    /**
     * Computes the grand total. The pre-tax total is grandTotal plus charges minus the overall
     * discount. Then it adds either overall tax on the pre-tax total (tax Over All) or tax on
     * charges (tax Line Items), and finally the adjustment. Example: grandTotal 1000, charges 50,
     * overall discount 10% of line total 1000 is 100, giving a pre-tax 950. An 18% overall tax
     * adds 171, and an adjustment of 5 gives 1126.
     */
    private void calculateCharges(ArrayList<View> chargesList) {
        // Runs first, so the apply-on spinners are enabled or disabled against the current
        // products before their selections are read.
        isProductAvailableInGrp();
        String tax_apply = spOnTax.getSelectedItem().toString();
        double additional_charges = 0;
        // A charge view that is empty or not numeric counts as 0, and only views whose class is
        // AppCompatTextView or AppCompatEditText are read.
        for (int b = 0; b < chargesList.size(); b++) {
            double textValue = 0;
            String className = Utils.getClassName(chargesList.get(b).getClass());
            try {
                if (className.equals("AppCompatTextView")) {
                    TextView txt_Value = (TextView) chargesList.get(b);
                    if (!txt_Value.getText().toString().trim().isEmpty()) {
                        textValue = Double.parseDouble(txt_Value.getText().toString().trim());
                    }
                } else if (className.equals("AppCompatEditText")) {
                    EditText editText = (EditText) chargesList.get(b);
                    if (!editText.getText().toString().trim().isEmpty()) {
                        textValue = Double.parseDouble(editText.getText().toString().trim());
                    }
                }
            } catch (Exception ex) {
                textValue = 0;
            }
            additional_charges += textValue;

        }

        double discount_txt = 0;
        String discountSelected = spOnDiscount.getSelectedItem().toString();
        if(discountSelected != null) {
            // The overall discount is recomputed from the dialog's rate only when both the rate
            // and the line total text are non-empty; otherwise both discount displays reset to
            // zero.
            if (discountSelected.contains("Over All")) {
                try {
                    if (!txtLineTotal.getText().toString().equals("")
                            && !editDiscountRate.getText().toString().equals("")
                            && (editDiscountRate.getText().toString().length() > 0)
                            && (txtLineTotal.getText().toString().length() > 0)) {
                        calculateDiscount(tvDiscountAmnt);
                    } else {
                        tvDiscountAmnt.setText("0.00");
                        txtOverallDiscount.setText("0.0");
                    }
                    try {
                        discount_txt = Double.parseDouble(txtOverallDiscount.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        discount_txt = 0;
                    }
                } catch (NumberFormatException ex) {
                    discount_txt = 0;
                }
            }
        }


        // The discount comes off before tax is computed, so an overall tax is charged on the
        // discounted amount.
        double line_total = (grandTotal + additional_charges) - discount_txt;
        txtPreTaxTotal.setText(QuotationClassRoom.StringConversion(line_total));

        double taxamount = 0;
        if(eqm_tax_grp_id != null && (txtTaxAmount != null) && (editTaxDetails != null)) {
            if(tax_apply.contains("Over All")) {
                taxamount = CalculateTaxAmount(eqm_tax_grp_id,line_total,txtTaxAmount,editTaxDetails,txtOverallTax);
            }
        }
        double taxamountOnCharges = 0;
        // Tax on charges applies only while tax is per item, because an overall tax already covers
        // the charges inside the pre-tax total.
        if(eqm_tax_on_charges_id != null && (txtAmountTaxOnCharges != null) && (editDetailsTaxOnCharges != null)) {
            if(tax_apply.contains("Line Items")) {
                taxamountOnCharges = CalculateTaxAmount(eqm_tax_on_charges_id,additional_charges,txtAmountTaxOnCharges,editDetailsTaxOnCharges,txtTaxOnCharges);
            }
        }

        double overallLine_total = line_total + (taxamount + taxamountOnCharges);

        // An adjustment that does not parse, such as a lone "-" while typing, counts as 0.
        double Adjustment_value = 0;
        try {
            Adjustment_value = Double.parseDouble(editAdjustment.getText().toString().trim());
        } catch (NumberFormatException e) {
            Adjustment_value = 0;
        }

        double final_value = overallLine_total + Adjustment_value;
        txtGrandTotal.setText(QuotationClassRoom.StringConversion(final_value));
    }

    /**
     * True when there are no groups, or when every group has a non-empty list. False when some
     * group has no map entry yet (the view and entry counts differ) or an empty list.
     */
    private boolean ValidateProductGrps() {
        boolean noGroupProducts = true;
        if(lv_AllGrpProducts.getChildCount() == 0) {
            noGroupProducts = true;
        }else{
            if(lv_AllGrpProducts.getChildCount() != lineItemHashList.size()) {
                noGroupProducts = false;
            }else{
                for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
                    ArrayList<LineItems> receiveModel = entry.getValue();
                    if(receiveModel.isEmpty()) {
                        noGroupProducts = false;
                        break;
                    }else{
                        noGroupProducts = true;
                    }
                }
            }
        }
        return noGroupProducts;
    }

    /**
     * Selects the first item whose text equals value; with no match the selection stays unchanged.
     */
    private void selectSpinnerValue(Spinner spinner, String value) {
        for(int i = 0; i < spinner.getCount(); i++) {
            if(spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Computes tax on calculatedTotal for a tax id from the local tax table, and writes the
     * per-tax breakdown and the total into the given views. A "Single" tax whose description
     * contains "base-amount" charges rate percent of the total. Otherwise the description is a
     * JSON array of child tax ids, and each child that is Single and base-amount adds rate percent
     * of the same total. Example: children at 9% and 9% on 950 give 85.5 + 85.5 = 171, shown as
     * two name:amount lines.
     */
    private double CalculateTaxAmount(String eqm_tax_grp_id, double calculatedTotal, TextView txtAmount, EditText editText, TextView txt_Amnt) {
        HashMap<String, String> Tax_Details = new HashMap<>();
        DBHandler dbHandler = DBHandler.getInstance(getActivity());
        double eqma = 0;
        ArrayList<LinkedHashMap<String, String>> listTaxes = dbHandler.getTaxGroupFromID(eqm_tax_grp_id);
        for (LinkedHashMap<String, String> taxName : listTaxes) {
            double final_tax_value = 0.0;
            // Collects one "name:amount" entry per tax for the details field.
            StringBuilder cheese = new StringBuilder();
            try {
                if (eqm_tax_grp_id != null && !eqm_tax_grp_id.equals("")) {
                    String name = taxName.get("name");
                    String rate = taxName.get("rate");
                    String type = taxName.get("type");
                    String description = taxName.get("description");
                    if (rate == null) {
                        rate = "";
                    }
                    if (type != null && description != null) {
                        if (type.equals("Single") && description.contains("base-amount")) {
                            double amount = Float.parseFloat(rate) * calculatedTotal / 100;
                            double final_amount = amount;
                            final_tax_value = final_tax_value + final_amount;
                            cheese.append(name).append(":").append(QuotationClassRoom.StringConversion(amount));
                        } else {
                            JSONArray childTaxArray = new JSONArray(description);
                            for (int i = 0; i < childTaxArray.length(); i++) {
                                ArrayList<LinkedHashMap<String, String>> listTaxes21 = dbHandler.getTaxGroupFromID(childTaxArray.get(i).toString());
                                for (LinkedHashMap<String, String> taxName21 : listTaxes21) {
                                    String name21 = taxName21.get("name");
                                    String rate21 = taxName21.get("rate");
                                    String type21 = taxName21.get("type");
                                    String description21 = taxName21.get("description");
                                    if (rate21 == null) {
                                        rate21 = "";
                                    }
                                    if (type21.equals("Single")) {
                                        if (description21.contains("base-amount")) {
                                            double amount = Float.parseFloat(rate21) * calculatedTotal / 100;
                                            double final_amount = amount;
                                            final_tax_value = final_tax_value + final_amount;
                                            cheese.append(name21).append(":").append(QuotationClassRoom.StringConversion(amount));
                                            if (i < childTaxArray.length() - 1) { // no line break after the last child tax
                                                cheese.append("\n");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                // A malformed description or rate ends this row's sum where it failed; the partial
                // sum is still shown and returned.
                e.printStackTrace();
            }
            // Each row of listTaxes overwrites the views and eqma, so with several rows the last
            // row's result remains.
            Tax_Details.put("amount", QuotationClassRoom.StringConversion(final_tax_value));
            Tax_Details.put("description", cheese.toString());
            editText.setText(FromHtml.getText(cheese.toString()));
            txtAmount.setText("Total Tax Amount : " + QuotationClassRoom.StringConversion(final_tax_value));
            txt_Amnt.setText(QuotationClassRoom.StringConversion(final_tax_value));
            eqma = final_tax_value;
        }
        return eqma;
    }

    /**
     * Sets the visibility of each group's discount or tax total row, tagged rel_discount_total or
     * rel_tax_total, then recomputes that group and the overall totals. The row's id is the group
     * id, which keys lineItemHashList. A group not yet in the map passes null to calculateTotal;
     * that exception is printed inside the try and the loop moves on.
     */
    private void ValidateTaxDiscountInGroups(String type,int visible) {
        if(type.equals("apply_discount_on")) {
            for (int j = 0; j < lv_AllGrpProducts.getChildCount(); j++) {
                LinearLayout linearLayout_grp_details = (LinearLayout) lv_AllGrpProducts.getChildAt(j);
                LinearLayout linearLayout_grp = (LinearLayout) linearLayout_grp_details.getChildAt(0);
                LinearLayout LVChild = (LinearLayout) linearLayout_grp.getChildAt(1);
                LinearLayout linearLayoutTotal = (LinearLayout) LVChild.getChildAt(1);
                if (linearLayoutTotal.getChildCount() > 0) {
                    for (int i = 0; i < linearLayoutTotal.getChildCount(); i++) {
                        View getView = linearLayoutTotal.getChildAt(i);
                        String getClassName = Utils.getClassName(getView.getClass());
                        // Only LinearLayout children of the totals block are searched for the
                        // tagged RelativeLayout rows.
                        if (getClassName.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout RLParent = (LinearLayout) getView;
                            if (RLParent.getChildCount() > 0) {
                                for (int k = 0; k < RLParent.getChildCount(); k++) {
                                    try {
                                        RelativeLayout relativeLayoutTotal = (RelativeLayout) RLParent.getChildAt(k);
                                        if (relativeLayoutTotal.getTag(R.id.name) != null) {
                                            String tag = relativeLayoutTotal.getTag(R.id.name).toString();
                                            if (tag.contains("rel_discount_total")) {
                                                relativeLayoutTotal.setVisibility(visible);
                                                int group_view_id = relativeLayoutTotal.getId();
                                                calculateTotal(String.valueOf(group_view_id),lineItemHashList.get(group_view_id));
                                                calculateAllGrpTotal();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            if(type.equals("apply_tax_on")) {
                for (int j = 0; j < lv_AllGrpProducts.getChildCount(); j++) {
                    LinearLayout linearLayout_grp_details = (LinearLayout) lv_AllGrpProducts.getChildAt(j);
                    LinearLayout linearLayout_grp = (LinearLayout) linearLayout_grp_details.getChildAt(0);
                    LinearLayout LVChild = (LinearLayout) linearLayout_grp.getChildAt(1);
                    LinearLayout linearLayoutTotal = (LinearLayout) LVChild.getChildAt(1);
                    if(linearLayoutTotal.getChildCount() > 0) {
                        for (int i = 0; i < linearLayoutTotal.getChildCount(); i++) {
                            View getView = linearLayoutTotal.getChildAt(i);
                            String getClassName = Utils.getClassName(getView.getClass());
                            if(getClassName.equalsIgnoreCase("LinearLayout")) {
                                LinearLayout RLParent = (LinearLayout) getView;
                                if(RLParent.getChildCount() > 0) {
                                    for (int k = 0; k < RLParent.getChildCount(); k++) {
                                        try {
                                            RelativeLayout relativeLayoutTotal = (RelativeLayout) RLParent.getChildAt(k);
                                            if(relativeLayoutTotal.getTag(R.id.name) != null){
                                                String tag = relativeLayoutTotal.getTag(R.id.name).toString();
                                                if(tag.contains("rel_tax_total")) {
                                                    relativeLayoutTotal.setVisibility(visible);
                                                    int group_view_id = relativeLayoutTotal.getId();
                                                    calculateTotal(String.valueOf(group_view_id),lineItemHashList.get(group_view_id));
                                                    calculateAllGrpTotal();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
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
     * Builds the save payload. "items" holds one map per group in lineItemHashList order, with
     * GroupName, GroupId from the unique_id tag, GroupItem and GroupTotal. "summary" maps each
     * saved field's name tag to its value: relate fields save the record id, spinners save the
     * stored value for the selected label, and checkboxes save "1" or "0".
     */
    public LinkedHashMap<String, Object> GetLineItemsData() {
        LinkedHashMap<String, Object> summary = new LinkedHashMap<>();
        LinkedHashMap<String, Object> lineItemsData = new LinkedHashMap<>();
        ArrayList<LinkedHashMap<String, Object>> groups = new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
            int group_view_id = entry.getKey();
            ArrayList<LineItems> groupItems = entry.getValue();
            LinkedHashMap<String, Object> group = new LinkedHashMap<>();
            Iterator<Map.Entry<String, String>> iterator = getGrpNameAndID(group_view_id).entrySet().iterator();
            // A group whose title view is not found gets no GroupName or GroupId.
            if (iterator.hasNext()) {
                Map.Entry<String, String> nameAndId = iterator.next();
                group.put("GroupName", nameAndId.getValue());
                group.put("GroupId", nameAndId.getKey());
            }
            group.put("GroupItem", GetGroupsLineItems(groupItems));
            group.put("GroupTotal", GetGroupsTotal(group_view_id));
            groups.add(group);
        }
        for (View view : allViews) {
            if(view != null) {
                String className = Utils.getClassName(view.getClass());
                if (className.equalsIgnoreCase("AppCompatEditText")) {
                    EditText editText = (EditText) view;
                    String field_name = editText.getTag(R.id.name).toString();
                    String value = editText.getText().toString();
                    // The price book field saves its record id from the tag, not its shown name.
                    if (editText.getTag(R.id.view_type) != null && editText.getTag(R.id.view_type).toString().equals("relate")) {
                        summary.put(field_name, editText.getTag(R.id.record_id).toString());
                    } else {
                        // dialog fields are re-created on every open, so read the current instance
                        switch (field_name) {
                            case "discount_rate":
                                if (editDiscountRate != null) {
                                    summary.put(field_name, editDiscountRate.getText().toString());
                                }
                                break;
                            case "tax_on_charges_details":
                                if (editDetailsTaxOnCharges != null) {
                                    summary.put(field_name, editDetailsTaxOnCharges.getText().toString());
                                }
                                break;
                            case "tax_details":
                                if (editTaxDetails != null) {
                                    summary.put(field_name, editTaxDetails.getText().toString());
                                }
                                break;
                            default:
                                summary.put(field_name, value);
                                break;
                        }
                    }
                } else if (className.equalsIgnoreCase("AppCompatTextView")) {
                    TextView textView = (TextView) view;
                    String field_name = textView.getTag(R.id.name).toString();
                    String view_type = textView.getTag(R.id.view_type).toString();
                    summary.put(field_name, textView.getText().toString());
                } else if (className.equalsIgnoreCase("SearchableSpinner")) {
                    // allViews holds the spinner instances made in AddViewsOfDialogs, so the
                    // current dialog spinners are read by name instead. A label missing from its
                    // map saves an empty string.
                    SearchableSpinner searchableSpinner = (SearchableSpinner) view;
                    String name = searchableSpinner.getTag(R.id.name).toString();
                    String selectedItem;
                    switch (name) {
                        case "tax_on_charges_group":
                            selectedItem = spGSTOnCharges.getSelectedItem() != null ? spGSTOnCharges.getSelectedItem().toString() : "";
                            break;
                        case "discount_type":
                            selectedItem = spdiscount.getSelectedItem() != null ? spdiscount.getSelectedItem().toString() : "";
                            break;
                        case "tax_group":
                            selectedItem = spGST.getSelectedItem() != null ? spGST.getSelectedItem().toString() : "";
                            break;
                        default:
                            selectedItem = String.valueOf(searchableSpinner.getSelectedItem());
                            break;
                    }
                    String dom_name = searchableSpinner.getTag(R.id.dom_name).toString();
                    HashMap<String, String> map = spinnerHashmap.get(dom_name);
                    if (map != null) {
                        String value = map.get(selectedItem);
                        summary.put(name, value != null ? value : "");
                    }
                } else if (className.equalsIgnoreCase("AppCompatSpinner")) {
                    // A plain spinner whose label is missing from its map saves null.
                    Spinner spinner = (Spinner) view;
                    String name = spinner.getTag(R.id.name).toString();
                    String selectedItem = String.valueOf(spinner.getSelectedItem());
                    HashMap<String, String> map = spinnerHashmap.get(name);
                    if (map != null) {
                        summary.put(name, map.get(selectedItem));
                    }
                } else if (className.equalsIgnoreCase("AppCompatCheckBox")) {
                    CheckBox checkBox = (CheckBox) view;
                    summary.put(checkBox.getTag(R.id.name).toString(), checkBox.isChecked() ? "1" : "0");
                }
            }
        }
        lineItemsData.put("items", groups);
        lineItemsData.put("summary", summary);
        return lineItemsData;
    }

    /**
     * Reads the group's totals row exactly as shown, tag name to text, so calculateTotal must have
     * run for the figures to be current.
     */
    private HashMap<String, Object> GetGroupsTotal(int group_view_id) {
        HashMap<String, Object> groupTotal = new HashMap<>();
        LinearLayout linearLayout_grp = (LinearLayout) getViewById(group_view_id);
        LinearLayout LVTotalView = (LinearLayout) linearLayout_grp.getChildAt(1);
        LinearLayout innerTotalView = (LinearLayout) LVTotalView.getChildAt(1);
        for (int i = 0; i < innerTotalView.getChildCount(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) innerTotalView.getChildAt(i);
            TextView txt = (TextView) relativeLayout.getChildAt(1);
            groupTotal.put(txt.getTag(R.id.name).toString(), txt.getText().toString());
        }
        return groupTotal;
    }

    /**
     * Maps each product to the saved line item fields. id and the three price book fields are
     * written blank in this method, and an empty or null list gives an empty result.
     */
    private ArrayList<LinkedHashMap<String, Object>> GetGroupsLineItems(ArrayList<LineItems> groupItems) {
        ArrayList<LinkedHashMap<String, Object>> lineItemsList = new ArrayList<>();
        if (groupItems != null && !groupItems.isEmpty()) {
            for (LineItems lineItems : groupItems) {
                LinkedHashMap<String, Object> lineItem = new LinkedHashMap<>();
                lineItem.put("product_master", lineItems.getProductMasterID());
                lineItem.put("id", "");
                lineItem.put("name", lineItems.getName());
                lineItem.put("barcode", lineItems.getBarcode());
                lineItem.put("part_number", lineItems.getPart_number());
                lineItem.put("product_extra_1", lineItems.getProduct_extra_1());
                lineItem.put("product_extra_2", lineItems.getProduct_extra_2());
                lineItem.put("category", lineItems.getCategory());
                lineItem.put("hsn_sac", lineItems.getHsnSac());
                lineItem.put("price", lineItems.getUnitPrice());
                lineItem.put("quantity", lineItems.getQuantity());
                lineItem.put("unit_of_measurement", lineItems.getUnitOfMeasurement());
                lineItem.put("sub_total", lineItems.getSubTotal());
                lineItem.put("discount", lineItems.getDiscountAmount());
                lineItem.put("discount_type", lineItems.getDiscountType());
                lineItem.put("discount_rate", lineItems.getDiscountRate());
                lineItem.put("total_after_discount", lineItems.getTotalAfterDiscount());
                lineItem.put("taxes", lineItems.getTaxes());
                lineItem.put("tax", lineItems.getTaxTotal());
                lineItem.put("tax_group", lineItems.getTaxGroup());
                lineItem.put("tax_details", lineItems.getTaxDetails());
                lineItem.put("taxable", lineItems.getTaxable());
                lineItem.put("total", lineItems.getGrandTotal());
                lineItem.put("description", lineItems.getDescription());
                lineItem.put("terms_and_conditions", lineItems.getTermsAndConditions());
                lineItem.put("price_book", "");
                lineItem.put("pricebook_details", "");
                lineItem.put("is_pricebook_discount", "");
                lineItem.put("subscription_based", lineItems.getSubscriptionBased());
                lineItem.put("subscription_quantity", lineItems.getSubscriptionQuantity());
                lineItem.put("subscription_period", lineItems.getSubscriptionPeriod());
                lineItem.put("optional", lineItems.getOptional());
                lineItem.put("margin_percentage", lineItems.getMarginPercentage());
                lineItem.put("margin_price", lineItems.getMarginPrice());
                lineItem.put("total_tp", lineItems.getTotalTP());
                lineItem.put("total_margin", lineItems.getTotalMargin());
                lineItemsList.add(lineItem);
            }
        }
        return lineItemsList;
    }

    /**
     * Opens the overall tax dialog with a freshly inflated spinner and fields, which replace the
     * earlier ones. It preselects the last chosen tax and recomputes on each selection through
     * setTaxDataOnField. The details field is read-only and filled by CalculateTaxAmount.
     */
    private void SelectTaxes() {
        SelectTaxView = LayoutInflater.from(getActivity()).inflate(R.layout.select_tax, null);
        spGST = (SearchableSpinner) SelectTaxView.findViewById(R.id.sp_Type);
        spGST.setTag(R.id.name, "tax_group");
        spGST.setTag(R.id.dom_name, "tax");
        editTaxDetails = (EditText) SelectTaxView.findViewById(R.id.edit_Details);
        editTaxDetails.setTag(R.id.name, "tax_details");
        editTaxDetails.setTag(R.id.view_type, "text");
        editTaxDetails.setEnabled(false);
        txtTaxAmount = (TextView) SelectTaxView.findViewById(R.id.txt_Amount);
        spinnerTaxArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGST.setAdapter(spinnerTaxArrayAdapter);
        if(selectedTaxType != null) {
            QuotationClassRoom.setSpinnerValue(spGST,selectedTaxType);
        }
        spGST.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setTaxDataOnField(TaxTypeArray,spGST,true,txtTaxAmount,editTaxDetails);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Tax");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(SelectTaxView);
        AlertDialog dialog = builder.create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(1024);
        }
    }

    /**
     * Same as SelectTaxes for tax on charges; selections go to setTaxDataOnField with view false,
     * so they set eqm_tax_on_charges_id.
     */
    private void SelectTaxOnCharges() {
        SelectTaxOnChargesView = LayoutInflater.from(getActivity()).inflate(R.layout.select_tax, null);
        spGSTOnCharges = (SearchableSpinner) SelectTaxOnChargesView.findViewById(R.id.sp_Type);
        spGSTOnCharges.setTag(R.id.name, "tax_on_charges_group");
        spGSTOnCharges.setTag(R.id.view_type, "select");
        spGSTOnCharges.setTag(R.id.dom_name, "tax");
        txtAmountTaxOnCharges = (TextView) SelectTaxOnChargesView.findViewById(R.id.txt_Amount);
        editDetailsTaxOnCharges = (EditText) SelectTaxOnChargesView.findViewById(R.id.edit_Details);
        editDetailsTaxOnCharges.setTag(R.id.name, "tax_on_charges_details");
        editDetailsTaxOnCharges.setTag(R.id.view_type, "text");
        editDetailsTaxOnCharges.setEnabled(false);
        spinnerTOCArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGSTOnCharges.setAdapter(spinnerTOCArrayAdapter);
        if(selectedTaxOnChargesType != null) {
            QuotationClassRoom.setSpinnerValue(spGSTOnCharges,selectedTaxOnChargesType);
        }
        spGSTOnCharges.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setTaxDataOnField(TaxTypeArray,spGSTOnCharges,false,txtAmountTaxOnCharges,editDetailsTaxOnCharges);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Tax on Charges");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(SelectTaxOnChargesView);
        AlertDialog dialog = builder.create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(1024);
        }
    }

    /**
     * Dialog editing the charges amount and label. Typing an amount mirrors it into txtChargesAmnt
     * and recomputes the grand total. An emptied amount shows "0.0", and an emptied label falls
     * back to the label it had when the dialog opened.
     */
    private void ChargesLabel() {
        ChargesNameView = LayoutInflater.from(getActivity()).inflate(R.layout.change_charges_name_dialog, null);
        editChargesAmt = ChargesNameView.findViewById(R.id.edit_charges_amt);
        editChargesAmt.setTag(R.id.name, "charges");
        editChargesAmt.setTag(R.id.view_type, "text");
        editChargesAmt.setText(txtChargesAmnt.getText().toString());
        editChargesAmt.setSelection(editChargesAmt.getText().toString().length());
        EditText editCharges_label = ChargesNameView.findViewById(R.id.edit_charges_label);
        editCharges_label.setText(txtChargesLbl.getText().toString());
        editCharges_label.setSelection(editCharges_label.getText().toString().length());
        editChargesAmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString() != null) {
                    txtChargesAmnt.setText(s.toString());
                    calculateCharges(chargesList);
                }
                if (s.toString().length() == 0) {
                    txtChargesAmnt.setText("0.0");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String edittext_value = editCharges_label.getText().toString();
        editCharges_label.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString() != null) {
                    txtChargesLbl.setText(s.toString());
                }
                if (s.toString().trim().length() == 0) {
                    txtChargesLbl.setText(edittext_value);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Apply Charges ");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(ChargesNameView);
        AlertDialog alertDialog = builder.create();
        if(alertDialog != null) {
            alertDialog.show();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setSoftInputMode(1024);
            }
        }
    }

    /**
     * A configured discount type of "%" or "Percentage" locks the spinner on "%", "Amount" locks
     * it on "Amount", and any other value leaves it free.
     */
    private void ValidateDiscountTypeConfig(SearchableSpinner spinner) {
        String discount_type = QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "discount_type");
        switch (discount_type) {
            case "%":
            case "Percentage":
                spinner.setEnabled(false);
                selectSpinnerValue(spinner, "%");
                break;
            case "Amount":
                spinner.setEnabled(false);
                selectSpinnerValue(spinner, "Amount");
                break;
            default:
                spinner.setEnabled(true);
                break;
        }
    }

    /**
     * Opens the overall discount dialog with fresh fields. When a type was chosen before, the rate
     * field is refilled from the current overall discount: as the amount itself, or for a
     * percentage as discount × 100 ÷ line total. Changing the type or the rate recomputes the
     * grand total.
     */
    private void SelectDiscountType() {
        SelectDiscountView = LayoutInflater.from(getActivity()).inflate(R.layout.select_discount, null);
        tvDiscountAmnt = SelectDiscountView.findViewById(R.id.txt_discountAmount);
        spdiscount = (SearchableSpinner) SelectDiscountView.findViewById(R.id.sp_DiscountType);
        spdiscount.setTag(R.id.name, "discount_type");
        spdiscount.setTag(R.id.view_type, "select");
        spdiscount.setTag(R.id.dom_name, "discount_list");
        editDiscountRate = SelectDiscountView.findViewById(R.id.edit_dicountRate);
        editDiscountRate.setTag(R.id.name, "discount_rate");
        editDiscountRate.setTag(R.id.view_type, "text");
        spinnerDiscountAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DiscountTypeArray);
        spdiscount.setAdapter(spinnerDiscountAdapter);
        ValidateDiscountTypeConfig(spdiscount);
        if (selectedDiscountType != null) {
            QuotationClassRoom.setSpinnerValue(spdiscount,selectedDiscountType);
            String overAll = txtOverallDiscount.getText().toString();
            if (selectedDiscountType.equals("Amount")) {
                editDiscountRate.setText(overAll);
                editDiscountRate.setSelection(overAll.length());
            } else {
                if (selectedDiscountType.equals("Percentage") || selectedDiscountType.equals("%")) {
                    double Discount_txt = 0;
                    try {
                        // Example: discount 100 on line total 1000 refills 100 × 100 ÷ 1000 = 10.
                        // Any parse failure refills 0.
                        Discount_txt = (Double.parseDouble(overAll) * 100) / Double.parseDouble(txtLineTotal.getText().toString());
                    } catch (Exception ex) {
                        Discount_txt = 0;
                    }
                    editDiscountRate.setText(QuotationClassRoom.StringConversion(Discount_txt));
                    editDiscountRate.setSelection(QuotationClassRoom.StringConversion(Discount_txt).length());
                } else {
                    editDiscountRate.setText("0.0");
                }
            }
        }
        spdiscount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type is kept in selectedDiscountType, which calculateDiscount reads.
                if (!DiscountTypeArray.isEmpty()) {
                    selectedDiscountType = spdiscount.getSelectedItem().toString();
                    calculateCharges(chargesList);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        editDiscountRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateCharges(chargesList);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Discount Type");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setView(SelectDiscountView);
        AlertDialog dialog = builder.create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(1024);
        }
    }

    /**
     * With type "Amount" the rate is the discount itself; any other type takes rate percent of the
     * line total text. Example: rate 10 on line total 1000 gives 100. Unparsable input gives 0,
     * and an empty type gives 0 without reading the rate. The result goes to both the dialog label
     * and the summary view.
     */
    private void calculateDiscount(TextView tvDiscountAmnt) {
        if (!selectedDiscountType.equals("")) {
            double discountamount = 0;
            try {
                if (selectedDiscountType.equals("Amount")) {
                    discountamount = Double.parseDouble(editDiscountRate.getText().toString());
                } else {
                    double d = Double.parseDouble(editDiscountRate.getText().toString());
                    d = (d * Double.parseDouble(txtLineTotal.getText().toString())) / 100;
                    discountamount = d;
                }
            } catch (Exception e) {
                e.printStackTrace();
                discountamount = 0;
            }

            tvDiscountAmnt.setText("Total Discount : " + QuotationClassRoom.StringConversion(discountamount));
            txtOverallDiscount.setText(QuotationClassRoom.StringConversion(discountamount));
        } else {
            tvDiscountAmnt.setText("Total Discount : 0.0");
            txtOverallDiscount.setText("0.0");
        }
    }

    /**
     * Resolves the selected tax label to its id through the "tax" map. It stores the label and id
     * for the overall tax (view true) or for tax on charges (view false), then recomputes the
     * grand total. An empty label clears the dialog fields and zeroes the matching summary value,
     * and with no tax options nothing happens.
     */
    private void setTaxDataOnField(ArrayList<String> TaxTypeArray, Spinner spGST, boolean view, TextView txtTaxAmount, EditText editTaxDetails) {
        if (!TaxTypeArray.isEmpty()) {
            String selectedItem = spGST.getSelectedItem().toString();
            String eqm_tax_id = "";
            if(spinnerHashmap != null && !spinnerHashmap.isEmpty()) {
                if (spinnerHashmap.containsKey("tax")) {
                    HashMap<String, String> stringStringHashMap = spinnerHashmap.get("tax");
                    if (stringStringHashMap != null && !stringStringHashMap.isEmpty()) {
                        if (selectedItem != null && !selectedItem.equals("")) {
                            eqm_tax_id = stringStringHashMap.get(selectedItem);
                        }  else {
                            txtTaxAmount.setText("");
                            editTaxDetails.setText("");
                            if (view) {
                                txtOverallTax.setText("0.0");
                            } else {
                                txtTaxOnCharges.setText("0.0");
                            }
                        }
                    }
                }
            }
            if (view) {
                selectedTaxType = selectedItem;
                eqm_tax_grp_id = eqm_tax_id;
            } else {
                selectedTaxOnChargesType = selectedItem;
                eqm_tax_on_charges_id = eqm_tax_id;
            }
            calculateCharges(chargesList);
        }
    }

    /**
     * Receives a related parent record as a list of maps, each naming a module and its records,
     * plus the parent module name.
     */
    public interface GetDealDataOnRelate {
        void sendDealDataOnRelate(ArrayList<LinkedHashMap> getDealProduct, String table_name);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the fragment's own map, not a copy, so callers see live group data and can change
     * it.
     */
    public HashMap<Integer,ArrayList<LineItems>> LineItemsCollection() {
        HashMap<Integer, ArrayList<LineItems>> hashMap = new HashMap<>();
        if(lineItemHashList != null) {
            hashMap = lineItemHashList;
        }
        return hashMap;
    }

    /**
     * Current discount apply-on label, or an empty string before the spinner exists or has a
     * selection.
     */
    public String GetDiscountApplyOn() {
        String disc = "";
        if(spOnDiscount != null && spOnDiscount.getSelectedItem() != null) {
            String selectedItem = spOnDiscount.getSelectedItem().toString();
            if(selectedItem != null) {
                disc = selectedItem;
            }
        }
        return disc;
    }

    /**
     * Current tax apply-on label, or an empty string before the spinner exists or has a selection.
     */
    public String GetTaxApplyOn() {
        String taxName = "";
        if(spOnTax != null && spOnTax.getSelectedItem() != null) {
            String selectedItem = spOnTax.getSelectedItem().toString();
            if(selectedItem != null) {
                taxName = selectedItem;
            }
        }
        return taxName;
    }

    /**
     * Requests price book relate_id with its ProductMaster relationship, at most 200 rows at low
     * priority. The response is flattened into a list of module maps: one PriceBook map per data
     * row, then one map per relationship link carrying module_name, table_name and records.
     */
    private void GetPriceBookProducts(String relate_id) {
        ArrayList<HashMap<String, Object>> relationship_list = new ArrayList<>();
        List<String> pricebook_SelectFields = new ArrayList<>();
        pricebook_SelectFields.add("id");
        pricebook_SelectFields.add("name");
        pricebook_SelectFields.add("assigned_user_id");
        pricebook_SelectFields.add("status");
        pricebook_SelectFields.add("price_range");
        List<String> query_products_field = new ArrayList<>();
        query_products_field.add("id");
        query_products_field.add("name");
        query_products_field.add("product_code");
        query_products_field.add("category");
        query_products_field.add("manufacturer");
        query_products_field.add("part_number");
        query_products_field.add("sub_category");
        query_products_field.add("terms_and_conditions");
        query_products_field.add("status");
        query_products_field.add("subscription_based");
        query_products_field.add("unit_price");
        query_products_field.add("taxes");
        query_products_field.add("taxable");
        query_products_field.add("unit_of_measurement");
        query_products_field.add("description");
        query_products_field.add("hsn_sac");
        query_products_field.add("barcode");
        HashMap<String, Object> relateField_eqm_tax_map = new HashMap<>();
        relateField_eqm_tax_map.put("module_name", "ProductMaster");
        relateField_eqm_tax_map.put("table_name", "productgroupmaster_productmaster");
        relateField_eqm_tax_map.put("value", query_products_field);
        relationship_list.add(relateField_eqm_tax_map);

        String ModuleName = "PriceBook";
        getEntryList.get_entry_list(relate_id, myPreference.getData("LOGIN_URL"), ModuleName, "", "ASC",
                "name", "", "", 0, new ArrayList<>(), pricebook_SelectFields , 200,
                false, false, Request.Priority.LOW, relationship_list, "", new GetEntryList.VolleyResponseListener() {

                    @Override
                    public void onError(String message) {
                        Utils.ErrorHandling(getActivity(),message);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject mainResponse = new JSONObject(response);
                                // Same response checks as the group master fetch: status 200
                                // without error_message is parsed, and other cases show a warning
                                // or an error dialog.
                                if(mainResponse.get("status").equals(200)) {
                                    if (!mainResponse.has("error_message")) {
                                        JSONArray data_array = mainResponse.optJSONArray("data");
                                        JSONArray relationship_array = new JSONArray();
                                        if (mainResponse.has("relationship_list")) {
                                            relationship_array = mainResponse.optJSONArray("relationship_list");
                                        }
                                        int data_total_counts = 0;
                                        if (data_array != null) {
                                            data_total_counts = data_array.length();
                                        }
                                        ArrayList<LinkedHashMap> data_target_module_list = new ArrayList<>();
                                        if (data_total_counts > 0) {
                                            for (int i = 0; i < data_total_counts; i++) {
                                                JSONObject itemObject = data_array.getJSONObject(i);
                                                Iterator<String> keys = itemObject.keys();
                                                LinkedHashMap target_records = new LinkedHashMap();
                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    String values = itemObject.getString(key);
                                                    target_records.put(key, values);
                                                }
                                                if (target_records.size() > 0) {
                                                    LinkedHashMap target_module_list = new LinkedHashMap();
                                                    target_module_list.put("module_name", "PriceBook");
                                                    target_module_list.put("records", target_records);
                                                    data_target_module_list.add(target_module_list);

                                                }
                                            }
                                        }

                                        int relationship_counts = 0;
                                        if (relationship_array != null) {
                                            relationship_counts = relationship_array.length();
                                        }

                                        if (relationship_counts > 0) {
                                            ArrayList<LinkedHashMap> relationship_module_list = new ArrayList<>();
                                            for (int j = 0; j < relationship_counts; j++) {
                                                JSONObject itemObject = relationship_array.getJSONObject(j);
                                                JSONArray link_list_array = itemObject.getJSONArray("link_list");
                                                for (int k = 0; k < link_list_array.length(); k++) {
                                                    JSONObject link_list_object = link_list_array.getJSONObject(k);
                                                    LinkedHashMap target_module_list = new LinkedHashMap();
                                                    String module_name = link_list_object.getString("name");
                                                    String table_name = "";
                                                    if(link_list_object.has("table_name")) {
                                                        table_name = link_list_object.getString("table_name");
                                                    }
                                                    target_module_list.put("module_name", module_name);
                                                    target_module_list.put("table_name", table_name);
                                                    JSONArray Jrecords = link_list_object.getJSONArray("records");
                                                    if (Jrecords.length() > 0) {
                                                        for (int i = 0; i < Jrecords.length(); i++) {
                                                            Object nextValueRecords = Jrecords.get(i);
                                                            // A record given as an array, or whose link_value is
                                                            // not an object, yields an empty map. Each record
                                                            // writes "records" again, so the last record of a
                                                            // link remains.
                                                            if (nextValueRecords instanceof JSONArray) {
                                                                target_module_list.put("records", new LinkedHashMap());
                                                            } else {
                                                                JSONObject jsonObjectRecords = Jrecords.getJSONObject(i);
                                                                Iterator<String> keys;
                                                                Object nextValue = jsonObjectRecords.get("link_value");
                                                                if (nextValue instanceof JSONObject) {
                                                                    JSONObject jsonObject = jsonObjectRecords.getJSONObject("link_value");
                                                                    LinkedHashMap kp = new LinkedHashMap();
                                                                    keys = jsonObject.keys();
                                                                    while (keys.hasNext()) {
                                                                        String key = (String) keys.next();
                                                                        // Each field is an object whose plain "value" entry
                                                                        // is kept; other plain entries only make sure the
                                                                        // key exists with an empty string.
                                                                        JSONObject ItemObject = new JSONObject(jsonObject.getString(key));
                                                                        Iterator<String> items_values = ItemObject.keys();
                                                                        while (items_values.hasNext()) {
                                                                            String itemkey = items_values.next();
                                                                            try {
                                                                                JSONObject innerJSON = new JSONObject(ItemObject.getString(itemkey));
                                                                            } catch (Exception ex) {
                                                                                if (itemkey.equals("value")) {
                                                                                    kp.put(key, ItemObject.getString(itemkey));
                                                                                } else if (!kp.containsKey(key)) {
                                                                                    kp.put(key, "");
                                                                                }
                                                                            }

                                                                        }
                                                                    }
                                                                    target_module_list.put("records", kp);
                                                                } else {
                                                                    target_module_list.put("records", new LinkedHashMap());
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        target_module_list.put("records", new LinkedHashMap());
                                                    }
                                                    relationship_module_list.add(target_module_list);
                                                }
                                            }
                                            if (relationship_module_list.size() > 0) {
                                                data_target_module_list.addAll(relationship_module_list);
                                            }
                                        }
                                    } else {
                                        String msg = mainResponse.getString("error_message");
                                        Utils.showAlertDialog(getActivity(), getResources().getString(R.string.warning), msg, "MESSAGE_WARNING_TYPE");
                                    }

                                }else{
                                    Utils.showAlertDialog(getActivity(), String.valueOf(mainResponse.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        } else {
                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                    }
                });
    }

    /**
     * Returns a one-entry map from the group's unique_id tag to its title for the group whose
     * title id equals id, or an empty map when no group matches.
     */
    private HashMap<String, String> getGrpNameAndID(int id) {
        HashMap<String,String> stringStringHashMap = new HashMap<>();
        if(lv_AllGrpProducts != null) {
            for (int j = 0; j < lv_AllGrpProducts.getChildCount(); j++) {
                LinearLayout linearLayout_AddGrpProduct = (LinearLayout) lv_AllGrpProducts.getChildAt(j);
                final LinearLayout LVParent = (LinearLayout) linearLayout_AddGrpProduct.getChildAt(0);
                final CardView MainCardView = (CardView) LVParent.getChildAt(0);
                final LinearLayout LVMainCardView = (LinearLayout) MainCardView.getChildAt(0);
                final TextView tvGroup = (TextView) LVMainCardView.getChildAt(1);

                if (id == tvGroup.getId()) {
                    HashMap<String,String> stringStringHashMaps = new HashMap<>();
                    stringStringHashMaps.put(tvGroup.getTag(R.id.unique_id).toString(),tvGroup.getText().toString());
                    return stringStringHashMaps;
                }
            }
        }
        return stringStringHashMap;
    }

    /**
     * Fetches the parent record by id, with its QuotationLineItem relationship and, for an
     * Opportunity, its Account; for an Account the address field is requested. Line items found in
     * the response become a deal group through DealItemsValidatedForDuplicates. The whole
     * flattened response then goes to dealDataOnRelate.
     */
    private void getRecordDetails(String parent_module, String parent_record_id) {
        ArrayList<HashMap<String, Object>> relationship_list = new ArrayList<>();
        ArrayList<String> Opportunity_SelectFields = new ArrayList<>();
        Opportunity_SelectFields.add("id");
        Opportunity_SelectFields.add("name");
        Opportunity_SelectFields.add("assigned_user_id");
        List<String> quotationLineItem_Fields = new ArrayList<>();
        quotationLineItem_Fields.add("id");
        quotationLineItem_Fields.add("product_master");
        quotationLineItem_Fields.add("name");
        quotationLineItem_Fields.add("product_code");
        quotationLineItem_Fields.add("category");
        quotationLineItem_Fields.add("manufacturer");
        quotationLineItem_Fields.add("part_number");
        quotationLineItem_Fields.add("sub_category");
        quotationLineItem_Fields.add("terms_and_conditions");
        quotationLineItem_Fields.add("status");
        quotationLineItem_Fields.add("subscription_based");
        quotationLineItem_Fields.add("price");
        quotationLineItem_Fields.add("quantity");
        quotationLineItem_Fields.add("taxes");
        quotationLineItem_Fields.add("taxable");
        quotationLineItem_Fields.add("unit_of_measurement");
        quotationLineItem_Fields.add("description");
        quotationLineItem_Fields.add("hsn_sac");
        quotationLineItem_Fields.add("barcode");
        quotationLineItem_Fields.add("product_extra_1");
        quotationLineItem_Fields.add("product_extra_2");
        HashMap<String, Object> quotationLineItem_map = new HashMap<>();
        quotationLineItem_map.put("value", quotationLineItem_Fields);
        quotationLineItem_map.put("module_name", "QuotationLineItem");
        quotationLineItem_map.put("table_name", "oppotunity_quotationlineitem");
        relationship_list.add(quotationLineItem_map);

        if(parent_module.equals("Opportunity")) {
            ArrayList<String> fields = new ArrayList<>();
            fields.add("id");
            fields.add("assigned_user_id");
            fields.add("name");
            fields.add("address");
            HashMap<String, Object> Account_map = new HashMap<>();
            Account_map.put("value", fields);
            Account_map.put("module_name", "Account");
            Account_map.put("table_name", "account_opportunity");
            relationship_list.add(Account_map);
        }else{
            if(parent_module.equals("Account")) {
                Opportunity_SelectFields.add("address");
            }
        }

        String layoutTableName = dbDynamicForm.getLayoutTableName(parent_module);
        String where = "";
        // The id is quoted before it goes into the where text. For example, id O'1 becomes 'O''1',
        // giving a clause such as table.id = 'O''1', with the column prefixed by the layout table
        // name when one exists.
        String quotedRecordId = quoteSqlLiteral(parent_record_id);
        if(layoutTableName != null && !layoutTableName.isEmpty()) {
            where = layoutTableName + ".id = " + quotedRecordId;
        }else{
            where = "id = " + quotedRecordId;
        }
        getEntryList.get_entry_list("", myPreference.getData("LOGIN_URL"), parent_module, "", "DESC",
                "updated_at", where, "", 0, new ArrayList<>(), Opportunity_SelectFields , Constant.MAX_RESULT,
                false, false, Request.Priority.HIGH, relationship_list, "", new GetEntryList.VolleyResponseListener() {

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onResponse(String response) {
                        Background.deleteCache(getActivity());
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject mainResponse = new JSONObject(response);
                                if(mainResponse.get("status").equals(200)) {
                                    if (!mainResponse.has("error_message")) {
                                        JSONArray data_array = mainResponse.optJSONArray("data");
                                        ArrayList<LinkedHashMap> data_target_module_list = new ArrayList<>();
                                        if (data_array != null && data_array.length() > 0) {
                                            // Each data row replaces target_records, so only the
                                            // last row is forwarded as the parent record.
                                            LinkedHashMap target_records = new LinkedHashMap();
                                            for (int i = 0; i < data_array.length(); i++) {
                                                JSONObject itemObject = data_array.getJSONObject(i);
                                                Iterator<String> keys = itemObject.keys();
                                                target_records = new LinkedHashMap();
                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    String values = itemObject.getString(key);
                                                    target_records.put(key, values);
                                                }
                                            }
                                            if (target_records.size() > 0) {
                                                ArrayList arrayList = new ArrayList();
                                                arrayList.add(target_records);
                                                LinkedHashMap target_module_list = new LinkedHashMap();
                                                target_module_list.put("module_name", parent_module);
                                                target_module_list.put("records", arrayList);
                                                data_target_module_list.add(target_module_list);
                                            }
                                        }

                                        JSONArray relationship_array = new JSONArray();
                                        if (mainResponse.has("relationship_list")) {
                                            relationship_array = mainResponse.optJSONArray("relationship_list");
                                            if (relationship_array != null && relationship_array.length() > 0) {
                                                int relationship_counts = relationship_array.length();
                                                if (relationship_counts > 0) {
                                                    for (int j = 0; j < relationship_counts; j++) {
                                                        JSONObject itemObject = relationship_array.getJSONObject(j);
                                                        JSONArray link_list_array = itemObject.getJSONArray("link_list");
                                                        for (int k = 0; k < link_list_array.length(); k++) {
                                                            JSONObject link_list_object = link_list_array.getJSONObject(k);
                                                            LinkedHashMap target_module_list = new LinkedHashMap();
                                                            String module_name = link_list_object.getString("name");
                                                            String table_name = "";
                                                            if (link_list_object.has("table_name")) {
                                                                table_name = link_list_object.getString("table_name");
                                                            }
                                                            target_module_list.put("module_name", module_name);
                                                            target_module_list.put("table_name", table_name);
                                                            JSONArray Jrecords = link_list_object.getJSONArray("records");
                                                            // The link records are read below, for
                                                            // QuotationLineItem, as a list of field-to-text
                                                            // maps.
                                                            target_module_list.put("records", Utils.GetListRecordsDataOnMap(Jrecords));
                                                            data_target_module_list.add(target_module_list);
                                                        }
                                                    }
                                                    if (data_target_module_list.size() > 0) {
                                                        for (int j = 0; j < data_target_module_list.size(); j++) {
                                                            HashMap map = data_target_module_list.get(j);
                                                            if (map != null) {
                                                                String module_name = String.valueOf(map.get("module_name"));
                                                                if (module_name.equals("QuotationLineItem")) {
                                                                    if (map.containsKey("records")) {
                                                                        ArrayList<HashMap<String, String>> recordsArray = (ArrayList<HashMap<String, String>>) map.get("records");
                                                                        try {
                                                                        DealItemsValidatedForDuplicates(recordsArray);
                                                                        }catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Called after any deal group has been added. A null
                                        // receiver throws into the catch below, which shows the
                                        // catch-error dialog.
                                        dealDataOnRelate.sendDealDataOnRelate(data_target_module_list, parent_module);
                                    } else {
                                        String msg = mainResponse.getString("error_message");
                                        Utils.showAlertDialog(getActivity(), getResources().getString(R.string.warning), msg, "MESSAGE_WARNING_TYPE");
                                    }

                                }else{
                                    Utils.showAlertDialog(getActivity(), String.valueOf(mainResponse.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Utils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        } else {
                            Utils.showAlertDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                    }
                });
    }

    /**
     * Turns related QuotationLineItem records into deal products and adds them as a new deal
     * group. Duplicate handling matches ProductGrpItemsValidatedForDuplicates but keys on
     * product_master. Products keep their saved quantity, and sub total and grand total are price
     * × quantity: price 250 and quantity 4 give 1000. A blank price or quantity counts as 0, and a
     * non-numeric one gives a zero total.
     */
    private void DealItemsValidatedForDuplicates(ArrayList<HashMap<String, String>> recordsArray) {
        ArrayList<LineItems> productMastersList = new ArrayList<>();
        if(recordsArray != null) {
            ArrayList<String> ProductMasterIDs = new ArrayList<>();
            int isValidated = 0;
            if (recordsArray.size() > 0) {
                for (int i = 0; i < recordsArray.size(); i++) {
                    HashMap<String, String> recordValues = recordsArray.get(i);
                    String product_masterID = recordValues.get("product_master");
                    if (!ProductMasterIDs.contains(product_masterID)) {
                        ProductMasterIDs.add(product_masterID);
                    } else {
                        isValidated = 1;
                    }
                }
            }
            QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(getActivity(), "lineItem");
            if (quotationConfig != null) {
                if (quotationConfig.getLineItemConfig() != null) {
                    if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                        for (int i = 0; i < recordsArray.size(); i++) {
                            HashMap<String, String> recordValues = recordsArray.get(i);
                            if(!ValidateProductsDuplication(recordValues.get("product_master"))) {
                                if (ProductMasterIDs.contains(recordValues.get("product_master"))) {
                                    ProductMasterIDs.remove(recordValues.get("product_master"));
                                    LineItems LineItems = new LineItems();
                                    LineItems.setDealProduct(true);
                                    LineItems.setProductPosition(PRODUCT_POSITION);
                                    LineItems.setProductMasterID(recordValues.get("product_master"));
                                    LineItems.setName(recordValues.get("name"));
                                    LineItems.setDescription(recordValues.get("description"));
                                    LineItems.setTermsAndConditions(recordValues.get("terms_and_conditions"));
                                    LineItems.setUnitOfMeasurement(recordValues.get("unit_of_measurement"));
                                    LineItems.setUnitPrice(recordValues.get("price"));
                                    LineItems.setQuantity(recordValues.get("quantity"));
                                    double price = 0;
                                    double quantity = 0;
                                    try {
                                        String pricevalue = recordValues.get("price");
                                        if (pricevalue == null || pricevalue.equals("")) {
                                            pricevalue = "00.0";
                                        }
                                        String quantityvalue = recordValues.get("quantity");
                                        if (quantityvalue == null || quantityvalue.equals("")) {
                                            quantityvalue = "00.0";
                                        }
                                        price = Double.parseDouble(pricevalue);
                                        quantity = Double.parseDouble(quantityvalue);
                                    } catch (Exception ex) {
                                        price = 0;
                                    }
                                    double subTotal = price * quantity;
                                    LineItems.setSubTotal(QuotationClassRoom.StringConversion(subTotal));
                                    LineItems.setGrandTotal(QuotationClassRoom.StringConversion(subTotal));
                                    LineItems.setOptional(false);
                                    productMastersList.add(LineItems);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < recordsArray.size(); i++) {
                            HashMap<String, String> recordValues = recordsArray.get(i);
                            LineItems LineItems = new LineItems();
                            LineItems.setDealProduct(true);
                            LineItems.setProductPosition(PRODUCT_POSITION);
                            LineItems.setProductMasterID(recordValues.get("product_master"));
                            LineItems.setName(recordValues.get("name"));
                            LineItems.setDescription(recordValues.get("description"));
                            LineItems.setTermsAndConditions(recordValues.get("terms_and_conditions"));
                            LineItems.setUnitOfMeasurement(recordValues.get("unit_of_measurement"));
                            LineItems.setUnitPrice(recordValues.get("price"));
                            LineItems.setQuantity(recordValues.get("quantity"));
                            double price = 0;
                            double quantity = 0;
                            try {
                                String pricevalue = recordValues.get("price");
                                if (pricevalue == null || pricevalue.equals("")) {
                                    pricevalue = "00.0";
                                }
                                String quantityvalue = recordValues.get("quantity");
                                if (quantityvalue == null || quantityvalue.equals("")) {
                                    quantityvalue = "00.0";
                                }
                                price = Double.parseDouble(pricevalue);
                                quantity = Double.parseDouble(quantityvalue);
                            } catch (Exception ex) {
                                price = 0;
                            }
                            double subTotal = price * quantity;
                            LineItems.setSubTotal(QuotationClassRoom.StringConversion(subTotal));
                            LineItems.setGrandTotal(QuotationClassRoom.StringConversion(subTotal));
                            LineItems.setOptional(false);
                            productMastersList.add(LineItems);
                        }
                    }
                }
            }
            // The warning shows only when duplicates were found and the config forbids them.
            if (quotationConfig != null) {
                if (quotationConfig.getLineItemConfig() != null) {
                    if (isValidated != 0 && quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                        ToastMsgCustom.ShowWarningMsg(getActivity(), "Duplicated Deal Products are removed..");
                    }
                }
            }
        }
        // No deal group is created when no product survives, which includes a missing config.
        if(productMastersList.size() > 0) {
            AddGrpProduct("",DEAL_LINE_ITEMS,false,productMastersList,true);
        }
    }

    /**
     * Example: with GroupCounts 3, "addProduct" gives "addProduct_3". AddGrpProduct raises the
     * counter first, so the tags carry the new group's id.
     */
    private String GetFieldID(String s) {
        return s + "_" + GroupCounts;
    }

    /**
     * Builds a single-quoted literal: backslashes are doubled first, then single quotes are
     * doubled, and null becomes an empty quoted literal. Example: a\b'c becomes 'a\\b''c'.
     */
    private static String quoteSqlLiteral(String value) {
        String text = value == null ? "" : value;
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * True when a product with this master id is already in a group of the current fragment
     * instance; a null master id compares as an empty string.
     */
    private boolean ValidateProductsDuplication(String product_id) {
        boolean isDuplicates = false;
        HashMap<Integer, ArrayList<LineItems>> getLineItemCollection = LineItemsFragment.getInstance().LineItemsCollection();
        if(getLineItemCollection.size() > 0 ) {
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : getLineItemCollection.entrySet()) {
                ArrayList<LineItems> receiveModel = entry.getValue();
                for (LineItems lineItem05 : receiveModel) {
                    String productMasterID = lineItem05.getProductMasterID();
                    if (productMasterID == null) {
                        productMasterID = "";
                    }
                    if(productMasterID.equals(product_id)) {
                        isDuplicates = true;
                        break;
                    }
                }
            }
        }
       return isDuplicates;
    }

    /**
     * True unless some group's first product has a non-empty master id; only the first item of
     * each list is checked.
     */
    private boolean productNotExistInGrp() {
        boolean isProductNotexist = true;
        if(lineItemHashList.size() > 0) {
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
                ArrayList<LineItems> receiveModel = entry.getValue();
                if (!receiveModel.isEmpty() && !receiveModel.get(0).getProductMasterID().isEmpty()) {
                    isProductNotexist = false;
                }
            }
        }
        return isProductNotexist;
    }

    /**
     * Locks both apply-on spinners once any group holds a product, so the modes cannot change
     * under existing totals. While groups are empty, a spinner whose configured mode is "User
     * Depends" is enabled. If only one spinner is "User Depends" the other is disabled, and if
     * neither is, both are enabled. In EDIT_RECORD this happens only for a duplicate or a
     * revision; otherwise the spinners are left as they are.
     */
    private void isProductAvailableInGrp() {
        String Discount_applyOn = QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "apply_discount_on");
        String Tax_applyOn = QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "apply_tax_on");
        if (Discount_applyOn.equals("User Depends") && Tax_applyOn.equals("User Depends")) {
            if(Type.equals("EDIT_RECORD")) {
                if (fromDuplicate || fromRevise) {
                    if (!productNotExistInGrp()) {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(false);
                    } else {
                        spOnDiscount.setEnabled(true);
                        spOnTax.setEnabled(true);
                    }
                }
            }else {
                if (!productNotExistInGrp()) {
                    spOnDiscount.setEnabled(false);
                    spOnTax.setEnabled(false);
                } else {
                    spOnDiscount.setEnabled(true);
                    spOnTax.setEnabled(true);
                }
            }
        }else{
            if (Tax_applyOn.equals("User Depends")) {
                if(Type.equals("EDIT_RECORD")) {
                    if (fromDuplicate || fromRevise) {
                        if (!productNotExistInGrp()) {
                            spOnDiscount.setEnabled(false);
                            spOnTax.setEnabled(false);
                        } else {
                            spOnDiscount.setEnabled(false);
                            spOnTax.setEnabled(true);
                        }
                    }

                }else {
                    if (!productNotExistInGrp()) {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(false);
                    } else {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(true);
                    }
                }
            } else {
                if(Discount_applyOn.equals("User Depends")) {
                    if (Type.equals("EDIT_RECORD")) {
                        if (fromDuplicate || fromRevise) {
                            if (!productNotExistInGrp()) {
                                spOnDiscount.setEnabled(false);
                                spOnTax.setEnabled(false);
                            } else {
                                spOnTax.setEnabled(false);
                                spOnDiscount.setEnabled(true);
                            }
                        }
                    } else {
                        if (!productNotExistInGrp()) {
                            spOnDiscount.setEnabled(false);
                            spOnTax.setEnabled(false);
                        } else {
                            spOnDiscount.setEnabled(true);
                            spOnTax.setEnabled(false);
                        }
                    }
                }else {
                    if (Type.equals("EDIT_RECORD")) {
                        if (fromDuplicate || fromRevise) {
                            if (!productNotExistInGrp()) {
                                spOnDiscount.setEnabled(false);
                                spOnTax.setEnabled(false);
                            } else {
                                spOnDiscount.setEnabled(true);
                                spOnTax.setEnabled(true);
                            }
                        }
                    } else {
                        if (!productNotExistInGrp()) {
                            spOnDiscount.setEnabled(false);
                            spOnTax.setEnabled(false);
                        } else {
                            spOnDiscount.setEnabled(true);
                            spOnTax.setEnabled(true);
                        }
                    }
                }
            }
        }
    }
}
