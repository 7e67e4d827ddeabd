/*
 * Lets a user pick a product for a quotation line item, fill in price, quantity, margin,
 * subscription, discount and tax, and see the totals recomputed as they type. onCreate loads the
 * lookup lists (GetDomsList), binds and tags the form views (createForm, then ValidateConfig), and
 * attaches listeners that all funnel into calculateSubTotal. Tapping the product name opens
 * RecordsListActivity; its result passes duplicate checks and then ValidateBasedOnProduct fills
 * the form from the chosen product. SaveProduct builds a LineItems from the views and either hands
 * a list to the static SendDataBack callback and finishes, or appends to an on-screen RecyclerView
 * list. The callback must be registered through GetDataFromFragment before a save that sends data
 * back.
 */
package com.valneza.enjaycrm.quotation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.model.Products;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The lookup maps, the tax label list, spinnerHashmap and the callback are static, so every
 * instance of this activity shares them, including the fresh instances started for inline edits;
 * the remaining fields belong to one screen.
 */
public class QuotationProductActivity extends AppCompatActivity {
    //region LAYOUT
    private static SendDataBack sendDataBack;
    /**
     * Filled by GetDomsList from the quotation subscription period list. Its keys, in the map's
     * iteration order, become the subscription spinner items, and getItem maps a spinner position
     * back to a key through that same order.
     */
    private static HashMap<String, String> SubscriptionPeriod;
    /**
     * Unit-of-measurement lookup, reloaded on create and on resume; its keys feed the UOM spinner
     * in createForm and it is also stored in spinnerHashmap under the UOM spinner's name tag.
     */
    private static HashMap<String, String> UOMList;
    private static HashMap<String, String> discountType;
    /**
     * Comes from the tax list in DBHandler; its keys are the fallback tax spinner labels when a
     * product's own tax ids resolve to no rows, and it is also what calculateSubTotal uses to map
     * a selected tax label to a tax group id.
     */
    private static HashMap<String, String> taxType;
    /**
     * Labels currently offered by the tax spinner; an empty list stops the tax spinner listener
     * from triggering a recalculation.
     */
    private static ArrayList<String> TaxTypeArray;
    /**
     * Maps a view's R.id.name tag to that view's label-to-value lookup, e.g. "unit_of_measurement"
     * to the UOM map, so spinner listeners can find their map from their own tag. Because it is
     * static final, puts from any instance overwrite the shared entry.
     */
    private static final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<String, HashMap<String, String>>();
    DBDynamicForm db;
    DBHandler dbHandler;
    /**
     * Index of the item being edited inside ItemsAdded; -1 means an inline update appends instead
     * of replacing.
     */
    public int PRODUCT_POSITION = -1;
    /**
     * True only when this screen was started from the on-screen list's edit action;
     * UpdateProductsInAdapter clears it after one update so later Add presses append normally.
     */
    public boolean IN_LINE_EDIT;
    /**
     * Created lazily on the first added or updated item and then only notified, so the
     * RecyclerView keeps one adapter bound to ItemsArrayList.
     */
    AddProductAdapter productAdapter = null;
    ArrayAdapter<String> spinnerGSTAdapter;
    ArrayAdapter<String> spinnerUOMAdapter;
    ArrayAdapter<String> spinnerSubscriptionAdapter;
    /**
     * Items collected on this screen. Add appends here, Save sends the whole list back, and
     * ValidateDuplicateProducts scans it for a repeated product.
     */
    private ArrayList<LineItems> ItemsArrayList = new ArrayList<>();
    /**
     * The full list handed over by the intent when an item is edited inline;
     * UpdateProductsInAdapter adopts it as ItemsArrayList so the edited item lands in the original
     * list.
     */
    private ArrayList<LineItems> ItemsAdded;
    /**
     * spCategory holds the working category and changes on every selection in the product info
     * dialog; spPreviousCategory keeps the value from when the dialog opened.
     */
    private String spPreviousCategory, spCategory;
    private EditText editUnitPrice, editQuantity, editDiscountRate, edit_productName, editMarginPer,
            editMarginPrice, editSubscription, editTOP;
    private EditText editDescription;
    private TextView txtTotaltp, txtTotaltpMargin, txt_productstotal, txtTotalAfterDiscount,
            txtTaxDescryption, txtPriceBookSubtotal, txtGrandtotal, txtTotalAfterSubscription, txtTaxTotal, txtTaxError;
    private SearchableSpinner spGST, spSubscription, spUOM;
    private ImageView ProductInfo;
    private LinearLayout lv_Margin, lv_descrypt, lv_TermsOfProducts, lv_SaveProducts,
            lv_UpdateProduct, lv_ProductsTotal, lv_AddProduct, lv_Tax, lv_Subscription, lv_discount;
    private CheckBox CheckBoxOptional;
    private Button btnSave;
    /**
     * Views tagged with R.id.name, scanned by onActivityResult to route a picker result for any
     * relate field other than the product name.
     */
    private List<View> allViews = new ArrayList<>();
    /**
     * Group id handed back with every list through SendDataBack; it comes from the "VIEW_ID" extra
     * and is replaced by the edited item's group id in EditingProduct.
     */
    private int VIEW_ID = -1;
    private RecyclerView recyclerViewProducts;
    private ArrayList<String> CategoryTypeArray;
    /**
     * Null until a product is chosen. It gates saving, subscription math and tax recalculation,
     * and clearForm resets it after each added item.
     */
    private Products selectedProduct;
    /**
     * Product attributes that are not on the main form. They are seeded from the chosen product
     * and changed only through the product info dialog's Save.
     */
    private String edPartNo, editBarcode, editHsnSac, editProductExt1, editProductExt2;
    /**
     * selectedDiscountType starts as "Amount" and follows the radio group. eqm_tax_grp_id holds
     * the tax group id of the selected tax label and is saved with the item.
     */
    private String selectedSubscriptionType, selectedTaxType, selectedspUOMType, selectedDiscountType = "Amount", eqm_tax_grp_id = "";
    private RadioGroup radioGrp;
    private RadioButton radioAmnt, radioPer;
    /**
     * An EditText used as a read-only output; calculateSubTotal writes the computed discount
     * amount into it.
     */
    private EditText txtDiscountAmount;
    private RelativeLayout relParentMain;
    //endregion
    private MySharedPreference myPreference;

    /**
     * Handles the picker result for request code 1. The "name" extra says which field asked:
     * "name" means the product field and runs the product path; any other name fills the matching
     * relate EditText in allViews.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, e.g. when the user backs out of the picker, leaves the form untouched.
        if (data != null) {
            if (requestCode == 1) {
                String field_name = "";
                if (data.hasExtra("name")) {
                    field_name = data.getStringExtra("name");
                }

                String record_id = "";
                if (data.hasExtra("record_id")) {
                    record_id = data.getStringExtra("record_id");
                }

                String field_text = "";
                if (data.hasExtra("field_text")) {
                    field_text = data.getStringExtra("field_text");
                }

                // Defaults to an empty map, so a result without a field list fails the size check
                // below and nothing changes.
                HashMap<String, String> productRecord = new HashMap<String, String>();
                if (data.hasExtra("field_list")) {
                    productRecord = (HashMap<String, String>) data.getSerializableExtra("field_list");
                }

                // getStringExtra can still return null when the key is present, so nulls become ""
                // before the equals calls.
                if (field_text == null) field_text = "";
                if (record_id == null) record_id = "";
                // An empty record id means no record was chosen, so the whole result is ignored.
                if (!record_id.equals("")) {
                    if (field_name.equals("name")) {
                        QuotationConfig config = QuotationClassRoom.LineItemsConfiguration(QuotationProductActivity.this, "lineItem");
                        if (productRecord != null && productRecord.size() > 0) {
                            if (config != null && config.getLineItemConfig() != null) {
                                // Duplicate checks run only when the configuration flag is "0".
                                // With items already on this screen, both this screen's list and
                                // every group in the fragment are checked; otherwise only the
                                // fragment's groups are.
                                if (config.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                                    if (ItemsArrayList != null && ItemsArrayList.size() > 0) {
                                        if (ValidateDuplicateProducts(productRecord.get("id")) || ValidateProductsDuplication(productRecord.get("id"))) {
                                            Utils.showAlertDialog(QuotationProductActivity.this, "Duplicate Product Selected .", " Duplicate Products are not allowed .", "MESSAGE_WARNING_TYPE");
                                        } else {
                                            // The field list's keys feed the Products constructor
                                            // positionally, so the key order here must match the
                                            // constructor's parameter order.
                                            selectedProduct = new Products(productRecord.get("id"), productRecord.get("name"), productRecord.get("type"), productRecord.get("category"), productRecord.get("manufacturer"), productRecord.get("part_number"), productRecord.get("terms_and_conditions"), productRecord.get("description"), productRecord.get("sub_category"), productRecord.get("taxable"), productRecord.get("taxes"), productRecord.get("subscription_based"), productRecord.get("product_code"), productRecord.get("unit_of_measurement"), productRecord.get("unit_price"), productRecord.get("isfavorite"), productRecord.get("hsn_sac"), productRecord.get("barcode"), productRecord.get("product_extra_1"), productRecord.get("product_extra_2"));
                                            ValidateBasedOnProduct(edit_productName, field_text, record_id);
                                        }
                                    } else {
                                        if (ValidateProductsDuplication(productRecord.get("id"))) {
                                            Utils.showAlertDialog(QuotationProductActivity.this, "Duplicate Product Selected .", " Duplicate Products are not allowed .", "MESSAGE_WARNING_TYPE");
                                        } else {
                                            selectedProduct = new Products(productRecord.get("id"), productRecord.get("name"), productRecord.get("type"), productRecord.get("category"), productRecord.get("manufacturer"), productRecord.get("part_number"), productRecord.get("terms_and_conditions"), productRecord.get("description"), productRecord.get("sub_category"), productRecord.get("taxable"), productRecord.get("taxes"), productRecord.get("subscription_based"), productRecord.get("product_code"), productRecord.get("unit_of_measurement"), productRecord.get("unit_price"), productRecord.get("isfavorite"), productRecord.get("hsn_sac"), productRecord.get("barcode"), productRecord.get("product_extra_1"), productRecord.get("product_extra_2"));
                                            ValidateBasedOnProduct(edit_productName, field_text, record_id);
                                        }
                                    }
                                } else {
                                    // Duplicates are allowed by configuration, so the product is
                                    // accepted without looking at existing items.
                                    selectedProduct = new Products(productRecord.get("id"), productRecord.get("name"), productRecord.get("type"), productRecord.get("category"), productRecord.get("manufacturer"), productRecord.get("part_number"), productRecord.get("terms_and_conditions"), productRecord.get("description"), productRecord.get("sub_category"), productRecord.get("taxable"), productRecord.get("taxes"), productRecord.get("subscription_based"), productRecord.get("product_code"), productRecord.get("unit_of_measurement"), productRecord.get("unit_price"), productRecord.get("isfavorite"), productRecord.get("hsn_sac"), productRecord.get("barcode"), productRecord.get("product_extra_1"), productRecord.get("product_extra_2"));
                                    ValidateBasedOnProduct(edit_productName, field_text, record_id);
                                }
                            } else {
                                // With no line-item configuration available, the product is
                                // accepted without any duplicate check.
                                selectedProduct = new Products(productRecord.get("id"), productRecord.get("name"), productRecord.get("type"), productRecord.get("category"), productRecord.get("manufacturer"), productRecord.get("part_number"), productRecord.get("terms_and_conditions"), productRecord.get("description"), productRecord.get("sub_category"), productRecord.get("taxable"), productRecord.get("taxes"), productRecord.get("subscription_based"), productRecord.get("product_code"), productRecord.get("unit_of_measurement"), productRecord.get("unit_price"), productRecord.get("isfavorite"), productRecord.get("hsn_sac"), productRecord.get("barcode"), productRecord.get("product_extra_1"), productRecord.get("product_extra_2"));
                                ValidateBasedOnProduct(edit_productName, field_text, record_id);
                            }
                        }
                    } else {
                        // Looks for the first EditText whose name tag equals the requesting field,
                        // stores the chosen text and record id on it, and returns. An empty
                        // field_text leaves that view alone and the loop continues.
                        for (View view : allViews) {
                            String name = Utils.getClassName(view.getClass());
                            if (name.equalsIgnoreCase("AppCompatEditText")) {
                                EditText editText = (EditText) view;
                                if (editText.getTag(R.id.name).toString().equals(field_name)) {
                                    if (!field_text.equals("")) {
                                        editText.setText(field_text);
                                        editText.setTag(R.id.record_id, record_id);
                                        return;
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
     * Order matters: the theme goes before setContentView, dbHandler must exist before GetDomsList
     * because it reads the tax list through it, and GetDomsList must fill the static maps before
     * createForm builds spinner lists from their keys.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The stored integer is passed straight to setTheme as a style resource id.
        int position = myPreference.getDataInt("Theme");
        setTheme(position);
        setContentView(R.layout.add_line_items);
        db = DBDynamicForm.getInstance(this);
        dbHandler = DBHandler.getInstance(this);
        // Keeps the keyboard closed on open; the product name field opens a picker rather than
        // taking typed input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //for app Secured
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            // FLAG_SECURE stops screenshots and screen recording of this window when the
            // secure-screen preference is on.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        GetDomsList(this);
        Intent getintent = getIntent();
        VIEW_ID = getintent.getIntExtra("VIEW_ID", -1);
        PRODUCT_POSITION = getintent.getIntExtra("position", -1);
        // True only when the extra is present and set, i.e. when this activity was relaunched by
        // its own list's edit action.
        IN_LINE_EDIT = getintent.hasExtra("InLineEdit") && getintent.getBooleanExtra("InLineEdit", false);
        // The caller's list of items, used only by inline updates; without the extra an empty list
        // is used.
        ItemsAdded = getintent.hasExtra("ItemsArrayList") ? (ArrayList<LineItems>) getintent.getSerializableExtra("ItemsArrayList") : new ArrayList<LineItems>();
        // Must run before any listener below, since it assigns the view fields those listeners
        // use.
        createForm();
        // Root view that clearForm walks to reset every EditText after an item is added.
        relParentMain = (RelativeLayout) findViewById(R.id.rel_main);

        // "ADD MORE PRODUCTS" keeps the screen open: the item goes into the on-screen list, or
        // replaces the inline-edited one.
        lv_AddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveProduct("ADD MORE PRODUCTS");
            }
        });

        // "UPDATE PRODUCTS" either replaces the item inside the on-screen list (inline edit) or
        // returns a one-item list to the fragment and closes.
        lv_UpdateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveProduct("UPDATE PRODUCTS");
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        toolbar.setTitle("Product Details");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(
                new IconicsDrawable(this)
                        .icon(FontAwesome.Icon.faw_angle_left)
                        .colorRes(R.color.colorWhite)
                        .sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        btnSave = (Button) toolbar.findViewById(R.id.buttonSave);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label is switched to "UPDATE" by EditingProduct and back to "SAVE" after an
                // inline update, so the same button either returns the edited item or the whole
                // collected list.
                if (btnSave.getText().equals("UPDATE")) {
                    SaveProduct("UPDATE PRODUCTS");
                } else {
                    SaveProduct("SAVE PRODUCTS");
                }
            }
        });

        // The field is not focusable, so a tap only hides the keyboard and opens the product
        // picker. Its name tag "name" is sent along and comes back in the result, which is how
        // onActivityResult picks the product path.
        edit_productName.setOnClickListener(v -> {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hide the soft keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Intent intent = new Intent(this, RecordsListActivity.class);
            String tag_name = edit_productName.getTag(R.id.name).toString();
            intent.putExtra("name", tag_name);
            intent.putExtra("relate_module", "ProductMaster");
            intent.putExtra("select_fields", QuotationClassRoom.GetSelectedFields("ProductMaster"));
            intent.putExtra("select_relate_fields", new ArrayList<String>());
            intent.putExtra("Initial_filter_id", new ArrayList<String>());
            intent.putExtra("Initial_filter_select_parent_field", new ArrayList<String>());
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            // Request code 1 is the only code onActivityResult handles.
            startActivityForResult(intent, 1);
        });

        // Every setText on these inputs also fires their watchers, including the programmatic
        // fills in EditingProduct, ValidateBasedOnProduct and clearForm, so totals are recomputed
        // after each step of those fills.
        editUnitPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateSubTotal(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty quantity shows a warning but still recalculates. The parse then fails
                // and the line total drops to 0.
                if (editQuantity.getText().toString().equals(""))
                    ToastMsgCustom.ShowErrorMsg(QuotationProductActivity.this, "Quantity of Product cannot be 0");

                calculateSubTotal(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editSubscription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateSubTotal(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editDiscountRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateSubTotal(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        spGST.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tax changes recalculate only for a taxable product that has tax labels loaded;
                // otherwise the spinner's own selection events are ignored.
                if (selectedProduct != null) {
                    if ("1".equals(selectedProduct.getTaxable())) {
                        if (!TaxTypeArray.isEmpty()) {
                            calculateSubTotal(false);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editMarginPer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // calculateSubTotal writes both margin fields, so each margin watcher reacts
                    // only while its own field has focus. Without that check the two watchers
                    // would keep triggering each other.
                    if (getCurrentFocus() == editMarginPer) {
                        calculateSubTotal(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editMarginPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (getCurrentFocus() == editMarginPrice) {
                        // Passing true makes calculateSubTotal derive the percentage from the
                        // typed margin price instead of the reverse.
                        calculateSubTotal(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Pre-filling runs after all listeners are attached, so the values being set produce
        // consistent totals.
        LineItems SelectedProduct = (LineItems) getintent.getSerializableExtra("product_details");
        if (SelectedProduct != null) {
            EditingProduct(SelectedProduct);
        }

        // The info dialog needs a chosen product because it reads the product's name and
        // attributes.
        ProductInfo.setOnClickListener(v -> {
            if (selectedProduct != null && !selectedProduct.equals("")) {
                ShowProductInfo(selectedProduct);
            } else {
                ToastMsgCustom.ShowWarningMsg(this, "Please select Product first .");
            }

        });
    }

    /**
     * Recomputes every derived figure from the inputs in stages: line price, margin, price-book
     * subtotal, subscription, discount, tax, then grand total. Each stage writes its figure to a
     * view, and some later stages read that text back.
     */
    private void calculateSubTotal(boolean IsMarginPrice) {

        QuotationConfig config = QuotationClassRoom.LineItemsConfiguration(this, "lineItem");

        double price = 0, quantity = 0;
        double unitPrice = 0, subscription, discount = 0, discountAmt = 0, quantityPrice = 0;
        String strUnitPrice = editUnitPrice.getText().toString();
        //calculate product price
        try {
            // If either number fails to parse, unitPrice is reset to 0 and quantityPrice stays 0,
            // so an empty quantity also zeroes the unit price used for margin math.
            unitPrice = Double.parseDouble(strUnitPrice);
            quantity = Double.parseDouble(editQuantity.getText().toString());
            quantityPrice = unitPrice * quantity;
        } catch (Exception ex) {
            unitPrice = 0;
        }

        // With margins shown, margin percent and margin price are kept in step. Example: unit 100,
        // quantity 2, margin 10% gives margin price 110, total margin 10 and a price of 200 + 10 =
        // 210; the margin is added once, not per unit.
        if (config != null && config.getLineItemConfig() != null && "1".equals(config.getLineItemConfig().getShowMargin())) {

            try {
                price = Double.parseDouble(editMarginPer.getText().toString());
            } catch (Exception ex) {
                price = 0;
            }
            try {
                // In this branch the variable named subscription holds the typed margin price; it
                // is reused for the subscription quantity later.
                subscription = Double.parseDouble(editMarginPrice.getText().toString());
            } catch (Exception ex) {
                subscription = 0;
            }

            double Amount = 0, totalProductPrice = quantityPrice;
            txtTotaltp.setText(QuotationClassRoom.StringConversion(totalProductPrice));

            //set total margin price
            if (IsMarginPrice) {
                // A zero unit price skips the division, leaving the percentage as typed. Example:
                // unit 100 and margin price 125 give (125 − 100) × 100 / 100 = 25%.
                if (unitPrice != 0) {
                    double percentage = ((subscription - unitPrice) * 100) / unitPrice;
                    editMarginPer.setText(QuotationClassRoom.StringConversion(percentage));
                }
            } else {
                double amount = (unitPrice * price) / 100;
                amount = amount + unitPrice;
                editMarginPrice.setText(QuotationClassRoom.StringConversion(amount));
            }

            //set total margin
            try {
                // The margin price is read back from the field, so a price typed by the user and
                // one computed above are treated the same way.
                Amount = Double.parseDouble(editMarginPrice.getText().toString());
            } catch (Exception ex) {
                Amount = 0;
            }
            Amount = Amount - unitPrice;
            txtTotaltpMargin.setText(QuotationClassRoom.StringConversion(Amount));

            price = quantityPrice + Amount;
        } else {
            price = quantityPrice;
        }

        //set price book Price
        txtPriceBookSubtotal.setText(QuotationClassRoom.StringConversion(price));

        // Only subscription products multiply by the subscription quantity, and the base is
        // re-parsed from the formatted subtotal text. Example: 210 × 3 = 630; a product of 0
        // (empty quantity) leaves the price unchanged.
        if (selectedProduct != null && "1".equals(selectedProduct.getSubscriptionBased())) {
            try {
                subscription = Double.parseDouble(editSubscription.getText().toString());
            } catch (Exception ex) {
                subscription = 0;
            }

            try {
                price = Double.parseDouble(txtPriceBookSubtotal.getText().toString());
            } catch (Exception ex) {
                price = 0;
            }
            double totalAfterSub = subscription * price;
            if (totalAfterSub > 0) {
                price = totalAfterSub;
            }

            txtTotalAfterSubscription.setText(QuotationClassRoom.StringConversion(price));
        }

        try {
            discount = Double.parseDouble(editDiscountRate.getText().toString());
        } catch (Exception ex) {
            discount = 0;
        }

        // The fragment decides whether discounts and taxes apply per line item; for any other
        // setting this screen leaves those figures alone.
        String DiscountApplyOn = LineItemsFragment.getInstance().GetDiscountApplyOn();

        if (DiscountApplyOn != null && DiscountApplyOn.equals("Line Items")) {
            // Amount subtracts the rate as given; Percentage or "%" takes that share of the
            // current price. Example: 10% of 630 is 63, leaving 567.
            if (selectedDiscountType != null && selectedDiscountType.equals("Amount")) {
                discountAmt = discount;
            } else if (selectedDiscountType != null && (selectedDiscountType.equals("Percentage") || selectedDiscountType.equals("%"))) {
                discountAmt = (((discount) * price) / 100);
            }

            price = price - discountAmt;

            txtDiscountAmount.setText(QuotationClassRoom.StringConversion(discountAmt));
            txtTotalAfterDiscount.setText(QuotationClassRoom.StringConversion(price));
        }

        String TaxApplyOn = LineItemsFragment.getInstance().GetTaxApplyOn();

        // The selected tax label is mapped to a group id through the map stored under the
        // spinner's name tag. A label with no id falls back to the untaxed price, and an empty
        // label clears the tax output.
        if (TaxApplyOn != null && TaxApplyOn.equals("Line Items")) {
            if (spGST.getSelectedItem() != null) {
                selectedTaxType = spGST.getSelectedItem().toString();
                if (spinnerHashmap != null && !spinnerHashmap.isEmpty()) {
                    String tag_name = spGST.getTag(R.id.name).toString();
                    HashMap<String, String> spinnerVal;
                    if (spinnerHashmap.containsKey(tag_name)) {
                        spinnerVal = (HashMap<String, String>) spinnerHashmap.get(tag_name);
                        if (spinnerVal != null && !spinnerVal.isEmpty()) {
                            if (selectedTaxType != null && !selectedTaxType.equals("")) {
                                eqm_tax_grp_id = spinnerVal.get(selectedTaxType);
                                if (eqm_tax_grp_id != null) {
                                    // CalculateTaxAmount writes the tax details, the tax total and
                                    // the grand total itself.
                                    CalculateTaxAmount(eqm_tax_grp_id, price);
                                } else {
                                    txtGrandtotal.setText(QuotationClassRoom.StringConversion(price));
                                }
                            } else {
                                txtTaxDescryption.setText("");
                                txtTaxTotal.setText("00.0");
                                txtGrandtotal.setText(QuotationClassRoom.StringConversion(price));
                            }
                        }
                    }
                }
            } else {
                txtGrandtotal.setText(QuotationClassRoom.StringConversion(price));
            }
        } else {
            txtGrandtotal.setText(QuotationClassRoom.StringConversion(price));
        }
        // An optional item always shows a zero grand total, whatever the earlier stages computed.
        if (CheckBoxOptional.isChecked()) {
            txtGrandtotal.setText("00.0");
        }
    }

    /**
     * Saving needs a chosen product with a record id, and a grand total above 0 unless the item is
     * optional. The button type then decides between returning data and finishing, replacing an
     * inline-edited item, or appending to the on-screen list.
     */
    public void SaveProduct(String btnType) {
        if (selectedProduct != null && edit_productName.getTag(R.id.record_id) != null && !edit_productName.getTag(R.id.record_id).equals("")) {
            if ((!txtGrandtotal.getText().toString().equals("") && Double.parseDouble(txtGrandtotal.getText().toString()) > 0) || CheckBoxOptional.isChecked()) {
                try {
                    // Attributes the info dialog never set become "", so the item never carries
                    // nulls for them.
                    if (edPartNo == null) {
                        edPartNo = "";
                    }
                    if (editBarcode == null) {
                        editBarcode = "";
                    }
                    if (spCategory == null) {
                        spCategory = "";
                    }
                    if (editHsnSac == null) {
                        editHsnSac = "";
                    }
                    if (editProductExt1 == null) {
                        editProductExt1 = "";
                    }
                    if (editProductExt2 == null) {
                        editProductExt2 = "";
                    }
                    LineItems product = new LineItems();
                    // The group id and position go along with the item so the receiver knows which
                    // group and slot it belongs to.
                    product.setProductGroupID(VIEW_ID + "");
                    product.setProductPosition(PRODUCT_POSITION);
                    product.setDealProduct(false);
                    product.setProductMasterID(edit_productName.getTag(R.id.record_id).toString());
                    product.setName(edit_productName.getText().toString());
                    product.setPart_number(edPartNo);
                    product.setBarcode(editBarcode);
                    product.setCategory(spCategory);
                    product.setSubscriptionBased(selectedProduct.getSubscriptionBased());
                    product.setHsnSac(editHsnSac);
                    product.setProduct_extra_1(editProductExt1);
                    product.setProduct_extra_2(editProductExt2);
                    product.setTaxes(selectedProduct.getTaxes());
                    if (spUOM.getSelectedItem() != null) {
                        product.setUnitOfMeasurement(spUOM.getSelectedItem().toString());
                    } else {
                        product.setUnitOfMeasurement("");
                    }
                    product.setDescription(editDescription.getText().toString());
                    product.setTermsAndConditions(editTOP.getText().toString());
                    product.setUnitPrice(editUnitPrice.getText().toString());
                    product.setQuantity(editQuantity.getText().toString());
                    product.setMarginPrice(editMarginPrice.getText().toString());
                    product.setMarginPercentage(editMarginPer.getText().toString());
                    product.setTotalTP(txtTotaltp.getText().toString());
                    product.setTotalMargin(txtTotaltpMargin.getText().toString());
                    // Of the two setSubTotal calls the later one takes effect, so the stored
                    // subtotal is the price-book figure; calculateTotal sums that value for items
                    // without a subscription amount.
                    product.setSubTotal(txtTotalAfterSubscription.getText().toString());
                    product.setSubTotal(txtPriceBookSubtotal.getText().toString());
                    product.setSubscriptionQuantity(editSubscription.getText().toString());
                    if (spSubscription.getSelectedItem() != null) {
                        product.setSubscriptionPeriod(spSubscription.getSelectedItem().toString());
                    } else {
                        product.setSubscriptionPeriod("");
                    }
                    product.setTotalSubscriptionAmount(txtTotalAfterSubscription.getText().toString());
                    if (selectedDiscountType != null) {
                        product.setDiscountType(selectedDiscountType);
                    } else {
                        product.setDiscountType("Amount");
                    }

                    product.setDiscountAmount(txtDiscountAmount.getText().toString());
                    product.setDiscountRate(editDiscountRate.getText().toString());
                    product.setTotalAfterDiscount(txtTotalAfterDiscount.getText().toString());
                    if (eqm_tax_grp_id == null) {
                        eqm_tax_grp_id = "";
                    }
                    product.setTaxGroup(eqm_tax_grp_id);
                    product.setTaxTotal(txtTaxTotal.getText().toString());
                    product.setTaxDetails(txtTaxDescryption.getText().toString());
                    product.setOptional(CheckBoxOptional.isChecked());
                    product.setGrandTotal(txtGrandtotal.getText().toString());

                    if (btnType.equals("SAVE PRODUCTS")) {
                        // SAVE appends the current item, sends the whole collected list and closes
                        // the screen.
                        ItemsArrayList.add(product);
                        sendDataBack.sendDataToFragment(ItemsArrayList, VIEW_ID);
                        finish();
                    } else {
                        // An inline edit takes priority over the button type, so both Add and
                        // Update replace the edited item inside the on-screen list.
                        if (IN_LINE_EDIT) {
                            UpdateProductsInAdapter(product);
                        } else if (btnType.equals("UPDATE PRODUCTS")) {
                            ArrayList<LineItems> EditItemsArrayList = new ArrayList<>();
                            EditItemsArrayList.add(product);
                            sendDataBack.sendDataToFragment(EditItemsArrayList, VIEW_ID);
                            finish();
                        } else {
                            SetProductsOnAdapter(product);
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            } else {
                ToastMsgCustom.ShowErrorMsg(QuotationProductActivity.this, "Invalid Total Amount...");
            }
        } else {
            // With no product chosen, Save still returns the items collected so far when there are
            // any; otherwise an error dialog is shown.
            if (btnType.equals("SAVE PRODUCTS") && ItemsArrayList.size() > 0) {
                sendDataBack.sendDataToFragment(ItemsArrayList, VIEW_ID);
                finish();
            } else {
                Utils.showAlertDialog(this, "", "Product cannot be empty. ", "MESSAGE_ERROR_TYPE");
            }
        }
    }

    /**
     * Switches ItemsArrayList to the list that came with the intent, then replaces the item at its
     * recorded position, or appends when the position is -1 or the list is empty. An out-of-range
     * position throws inside the try and is only printed.
     */
    public void UpdateProductsInAdapter(LineItems product) {
        ItemsArrayList = ItemsAdded;
        try {
            if (ItemsArrayList.size() > 0) {
                if (product.getProductPosition() != -1) {
                    if (ItemsArrayList != null)
                        ItemsArrayList.set(product.getProductPosition(), product);
                } else {
                    if (ItemsArrayList != null)
                        ItemsArrayList.add(product);
                }
            } else {
                ItemsArrayList.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewProducts.setLayoutManager(layoutManager);
        lv_SaveProducts.setVisibility(View.VISIBLE);
        // runOnUiThread runs the block at once when already on the UI thread, so the adapter work
        // finishes before the flags below are reset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (productAdapter == null) {
                    // Editing an on-screen item relaunches this activity with that item, its
                    // position, the inline flag and the whole list, then finishes the current one.
                    // The new instance still sees the static callback.
                    productAdapter = new AddProductAdapter(QuotationProductActivity.this, ItemsArrayList, "ADD MORE PRODUCTS", new AddProductAdapter.ItemRemoveListener() {

                        @Override
                        public void onRemove(ArrayList<LineItems> curList) {
                            calculateTotal(ItemsArrayList);
                        }

                        @Override
                        public void onItemEdit(LineItems ProductItem, boolean isDeleteItem, int position) {
                            Intent intent1 = new Intent(QuotationProductActivity.this, QuotationProductActivity.class);
                            intent1.putExtra("product_details", (Serializable) ProductItem);
                            intent1.putExtra("position", position);
                            intent1.putExtra("InLineEdit", true);
                            intent1.putExtra("ItemsArrayList", ItemsArrayList);
                            startActivity(intent1);
                            finish();
                        }
                    });
                    recyclerViewProducts.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                } else {
                    productAdapter.notifyDataSetChanged();
                }

                lv_UpdateProduct.setVisibility(View.GONE);
                lv_AddProduct.setVisibility(View.VISIBLE);
                // Puts the toolbar back into save mode so the next save returns the whole list.
                btnSave.setText("SAVE");
                clearForm(relParentMain);
            }
        });
        // Ends the inline edit; ItemsArrayList keeps pointing at the adopted list, while
        // ItemsAdded gets a fresh empty list.
        IN_LINE_EDIT = false;
        ItemsAdded = new ArrayList<>();
    }

    /**
     * Appends the item and shows the list panel. The adapter is created once and afterwards only
     * notified, then the form is cleared for the next product.
     */
    public void SetProductsOnAdapter(LineItems product) {
        ItemsArrayList.add(product);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewProducts.setLayoutManager(layoutManager);
        if (ItemsArrayList.size() > 0) {
            lv_SaveProducts.setVisibility(View.VISIBLE);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (productAdapter == null) {
                    productAdapter = new AddProductAdapter(QuotationProductActivity.this, ItemsArrayList, "ADD MORE PRODUCTS", new AddProductAdapter.ItemRemoveListener() {

                        @Override
                        public void onRemove(ArrayList<LineItems> curList) {
                            calculateTotal(ItemsArrayList);
                        }

                        @Override
                        public void onItemEdit(LineItems ProductItem, boolean isDeleteItem, int position) {
                            Intent intent1 = new Intent(QuotationProductActivity.this, QuotationProductActivity.class);
                            intent1.putExtra("product_details", (Serializable) ProductItem);
                            intent1.putExtra("position", position);
                            intent1.putExtra("InLineEdit", true);
                            intent1.putExtra("ItemsArrayList", ItemsArrayList);
                            startActivity(intent1);
                            finish();
                        }
                    });
                    recyclerViewProducts.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                } else {
                    productAdapter.notifyDataSetChanged();
                }

                clearForm(relParentMain);
            }
        });
    }

    /**
     * Recursively sets every EditText under the group to "00.0", then overrides specific fields:
     * quantity 1.0, empty name, description and terms. The name's record-id tag is kept, but
     * clearing selectedProduct already blocks saving until a new product is chosen.
     */
    private void clearForm(ViewGroup group) {
        for (int i = 0, count = group.getChildCount(); i < count; ++i) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("00.0");
            }
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
        }
        editQuantity.setText("1.0");
        edit_productName.setText("");
        edit_productName.setEnabled(true);
        spGST.setSelection(0);
        spSubscription.setSelection(0);
        spUOM.setSelection(0);
        selectedProduct = null;
        editDescription.setText("");
        editTOP.setText("");
        if (spinnerGSTAdapter != null) {
            // Emptying the tax adapter removes the old product's tax labels, so the next product
            // starts with its own list.
            spinnerGSTAdapter.clear();
            txtTaxDescryption.setText("");
            txtTaxTotal.setText("00.0");
        }
        // Refreshes the running total of all collected items after every reset.
        calculateTotal(ItemsArrayList);
    }

    /**
     * Sums the collected items into the products total. A subscription item counts its total
     * subscription amount when that is above 0 and its subtotal otherwise, and optional items
     * count as 0. Example: subtotal 210 plus a subscription total of 630 gives 840.
     */
    private void calculateTotal(ArrayList<LineItems> itemsAdded) {
        lv_ProductsTotal.setVisibility(View.VISIBLE);
        double TotalProductsPrice = 0;
        for (LineItems products : itemsAdded) {
            double selectedProductsPrice = 0;
            if (products.getSubscriptionBased() != null && products.getSubscriptionBased().equals("1")) {
                // Empty subscription figures are stored back as "00.0" so the parse below succeeds
                // and later reads find a number.
                if (products.getSubTotal().equals("")) {
                    products.setSubTotal("00.0");
                }
                if (products.getTotalSubscriptionAmount().equals("")) {
                    products.setTotalSubscriptionAmount("00.0");
                }

                double TotalSubAmount = 0;
                try {
                    TotalSubAmount = Double.parseDouble(products.getTotalSubscriptionAmount());
                } catch (Exception ex) {
                    TotalSubAmount = 0;
                }
                if (TotalSubAmount <= 0) {
                    selectedProductsPrice = isProductSelectedToOptional(products.getOptional(), products.getSubTotal());
                } else {
                    selectedProductsPrice = isProductSelectedToOptional(products.getOptional(), products.getTotalSubscriptionAmount());
                }
            } else {
                selectedProductsPrice = isProductSelectedToOptional(products.getOptional(), products.getSubTotal());
            }
            TotalProductsPrice += selectedProductsPrice;
        }
        txt_productstotal.setText(QuotationClassRoom.StringConversion(TotalProductsPrice));
    }

    /**
     * Returns 0 for optional items, otherwise the parsed subtotal.
     */
    private double isProductSelectedToOptional(Boolean optional, String subTotal) {
        double TotalPrice;
        if (optional) {
            TotalPrice = 0;
        } else {
            TotalPrice = Double.parseDouble(subTotal);
        }
        return TotalPrice;
    }

    /**
     * Registers the receiver of saved items. The field is static, so one registration covers every
     * instance, including those started for inline edits.
     */
    public void GetDataFromFragment(SendDataBack sendData) {
        sendDataBack = sendData;
    }

    /**
     * True when this screen's list already holds the product id; it checks only when duplicates
     * are disallowed, and a null id on an item counts as "".
     */
    private boolean ValidateDuplicateProducts(String product_id) {
        QuotationConfig config = QuotationClassRoom.LineItemsConfiguration(this, "lineItem");
        if (config != null && config.getLineItemConfig() != null) {
            if (config.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                if (ItemsArrayList.size() > 0) {
                    for (LineItems products : ItemsArrayList) {
                        String ProductID = products.getProductMasterID();
                        if (ProductID == null) ProductID = "";
                        if (ProductID.equals(product_id)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills the form from selectedProduct: unit and margin price both take the product's price (0%
     * margin to start), and attributes are copied into the fields that the info dialog edits. Tax
     * and subscription sections are then set up. Any exception is only printed.
     */
    private void ValidateBasedOnProduct(EditText viewTag, String ProductName, String id) {
        try {
            if (selectedProduct != null) {
                // Each call inflates a fresh copy of the info layout and appends its six tagged
                // views to allViews, and it also reloads the category list that ShowProductInfo
                // uses.
                AddViewsOfDialogs();
                if (selectedProduct.getUnitPrice() == null) {
                    editUnitPrice.setText("00.0");
                    editMarginPrice.setText("00.0");
                } else {
                    editUnitPrice.setText(selectedProduct.getUnitPrice());
                    editMarginPrice.setText(selectedProduct.getUnitPrice());
                }
                edPartNo = selectedProduct.getPart_number();
                editHsnSac = selectedProduct.getHSNSAC();
                spCategory = selectedProduct.getCategory();
                editBarcode = selectedProduct.getBarcode();
                editProductExt1 = selectedProduct.getProductExtra1();
                editProductExt2 = selectedProduct.getProductExtra2();
                editDescription.setText(selectedProduct.getDescription());
                editTOP.setText(selectedProduct.getTerms_and_conditions());
                // The name and record id are written only when both are non-empty, so a result
                // without text keeps the previous name and id.
                if (!ProductName.equals("")) {
                    if (!id.equals("")) {
                        viewTag.setText(ProductName);
                        viewTag.setTag(R.id.record_id, id);
                    }
                }

                // A taxable product gets its own tax labels and an enabled spinner; any other
                // product is reset to the first label with the spinner disabled and an error line
                // shown.
                if (selectedProduct != null && selectedProduct.getTaxable() != null && selectedProduct.getTaxable().equals("1")) {
                    GetProductTaxes(selectedProduct.getTaxes());
                    txtTaxError.setVisibility(View.GONE);
                    spGST.setEnabled(true);
                } else {
                    spGST.setSelection(0);
                    txtTaxError.setVisibility(View.VISIBLE);
                    spGST.setEnabled(false);
                }

                // Hiding the subscription section also zeroes its quantity and total through
                // SetFieldsVisibility.
                if (selectedProduct.getSubscriptionBased() != null && selectedProduct.getSubscriptionBased().equals("1")) {
                    SetFieldsVisibility(lv_Subscription.getTag(R.id.name).toString(), View.VISIBLE);
                } else {
                    SetFieldsVisibility(lv_Subscription.getTag(R.id.name).toString(), View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a product's tax ids into spinner labels. A plain value is wrapped in brackets, e.g.
     * "12,15" becomes "[12,15]" and yields ids "12" and "15"; each id's tax group rows add name to
     * id entries. A value that still fails to parse, including "", is treated as one id.
     */
    private void GetProductTaxes(String Taxes) {
        if (Taxes == null)
            Taxes = "";
        if (!Taxes.isEmpty()) {
            if (Taxes.length() > 0) {
                if ((Taxes.trim().charAt(0) == '[') && (Taxes.trim().charAt(Taxes.trim().length() - 1) == ']')) {
                    Taxes = Taxes.trim();
                } else {
                    Taxes = "[" + Taxes + "]";
                }
            }
        }
        LinkedHashMap<String, String> TaxList = new LinkedHashMap<>();
        // The blank first entry makes the first spinner label empty, which calculateSubTotal
        // treats as no tax.
        TaxList.put("", "");
        try {
            JSONArray jotaxes = new JSONArray(Taxes);
            for (int j = 0; j < jotaxes.length(); j++) {
                String eqm_tax_grp_id = jotaxes.get(j).toString();
                ArrayList<LinkedHashMap<String, String>> taxgroup = dbHandler.getTaxGroupFromID(eqm_tax_grp_id);

                for (LinkedHashMap<String, String> taxObj : taxgroup) {
                    String name = taxObj.get("name");
                    String type = taxObj.get("type");
                    String description = taxObj.get("description");
                    TaxList.put(name, eqm_tax_grp_id);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ArrayList<LinkedHashMap<String, String>> taxgroup = dbHandler.getTaxGroupFromID(Taxes);

            for (LinkedHashMap<String, String> taxObj : taxgroup) {
                String name = taxObj.get("name");
                String type = taxObj.get("type");
                String description = taxObj.get("description");
                TaxList.put(name, Taxes);
            }
        }
        // If no rows were found, only the blank entry is left, and the spinner falls back to every
        // label in the general tax list.
        if (TaxList.size() > 1) {
            TaxTypeArray = new ArrayList<String>(TaxList.keySet());

            if (spinnerGSTAdapter != null) {
                spinnerGSTAdapter.clear();
            }
        } else {
            TaxTypeArray = new ArrayList<String>(taxType.keySet());
            if (spinnerGSTAdapter != null) {
                spinnerGSTAdapter.clear();
            }
        }

        // A new adapter replaces the old one, so the spinner shows exactly this product's labels.
        spinnerGSTAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGST.setAdapter(spinnerGSTAdapter);

    }

    /**
     * Prepares the form for editing a saved item. Action buttons switch to update mode, the group
     * id is parsed from the item (it must be numeric), and values are restored from the item after
     * the product defaults so the item's own figures win.
     */
    public void EditingProduct(LineItems obj) {
        btnSave.setText("UPDATE");
        lv_UpdateProduct.setVisibility(View.VISIBLE);
        lv_AddProduct.setVisibility(View.GONE);
        VIEW_ID = Integer.parseInt(obj.getProductGroupID());
        if (selectedProduct == null || selectedProduct.equals("")) {
            // The product is rebuilt from its stored master record, but name, category, part
            // number, HSN/SAC, barcode and extras come from the item, keeping edits made in the
            // info dialog. The name field is then locked so the product cannot be swapped.
            LinkedHashMap<String, String> productRecord = dbHandler.getProducts(this, obj.getProductMasterID());
            selectedProduct = new Products(productRecord.get("id"), obj.getName(), productRecord.get("type"), obj.getCategory(), productRecord.get("manufacturer"), obj.getPart_number(), productRecord.get("terms_and_conditions"), productRecord.get("description"), productRecord.get("sub_category"), productRecord.get("taxable"), productRecord.get("taxes"), productRecord.get("subscription_based"), productRecord.get("product_code"), productRecord.get("unit_of_measurement"), productRecord.get("unit_price"), productRecord.get("isfavorite"), obj.getHsnSac(), obj.getBarcode(), obj.getProduct_extra_1(), obj.getProduct_extra_2());
            ValidateBasedOnProduct(edit_productName, obj.getName(), obj.getProductMasterID());
            edit_productName.setEnabled(false);
        }

        editDescription.setText(obj.getDescription());
        editTOP.setText(obj.getTermsAndConditions());
        editUnitPrice.setText(obj.getUnitPrice());
        editQuantity.setText(obj.getQuantity());
        // The margin watchers react only while their field has focus, so these programmatic fills
        // keep the saved percentage and price as they are.
        editMarginPer.setText(obj.getMarginPercentage());
        editMarginPrice.setText(obj.getMarginPrice());
        QuotationClassRoom.setSpinnerValue(spSubscription, obj.getSubscriptionPeriod());
        editSubscription.setText(obj.getSubscriptionQuantity());
        QuotationClassRoom.setSpinnerValue(spUOM, obj.getUnitOfMeasurement());
        isChecked(obj.getOptional());

        String DiscountApplyOn = LineItemsFragment.getInstance().GetDiscountApplyOn();

        if (DiscountApplyOn != null && DiscountApplyOn.equals("Line Items")) {

            // Any saved type other than Percentage or "%" restores as Amount, and the radio change
            // itself triggers a recalculation.
            String discountType = obj.getDiscountType();
            if (discountType == null) {
                discountType = "";
            }
            switch (discountType) {
                case "Amount":
                    radioAmnt.setChecked(true);
                    break;
                case "Percentage":
                case "%":
                    radioPer.setChecked(true);
                    break;
                default:
                    radioAmnt.setChecked(true);
                    break;
            }

            editDiscountRate.setText(obj.getDiscountRate());
        } else {
            editDiscountRate.setText("00.0");
        }

        String TaxApplyOn = LineItemsFragment.getInstance().GetTaxApplyOn();

        if (TaxApplyOn != null && TaxApplyOn.equals("Line Items")) {
            if (obj.getTaxGroup() != null && !obj.getTaxGroup().isEmpty()) {
                // Only a saved, non-empty tax group is reselected; with taxes not per line item
                // the tax total is zeroed.
                GetTaxFromIDOmEdit(obj.getTaxGroup(), spGST);
            }
        } else {
            txtTaxTotal.setText("00.0");
        }

    }

    /**
     * Remembers the saved group id and passes each of its tax rows' names to setSpinnerValue in
     * turn, so with several rows the later names are applied last.
     */
    private void GetTaxFromIDOmEdit(String eqm_tax_grp_id, SearchableSpinner taxTypeSpinner) {
        this.eqm_tax_grp_id = eqm_tax_grp_id;
        ArrayList<LinkedHashMap<String, String>> taxgroup = dbHandler.getTaxGroupFromID(eqm_tax_grp_id);

        for (LinkedHashMap<String, String> taxObj : taxgroup) {
            String name = taxObj.get("name");

            QuotationClassRoom.setSpinnerValue(taxTypeSpinner, name);

        }
    }

    /**
     * Shows a dialog for the product's part number, category, HSN/SAC, barcode and extras. Fields
     * start from the product, then the activity's working values overwrite them, and configuration
     * decides which fields are shown and which can be edited. Save copies the values back; Cancel
     * restores the category.
     */
    private void ShowProductInfo(Products obj) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.product_info, null);

        QuotationConfig config = QuotationClassRoom.LineItemsConfiguration(this, "lineItem");

        RelativeLayout rel_Part_number = promptView.findViewById(R.id.rel_PartNo);
        RelativeLayout rel_Category = promptView.findViewById(R.id.rel_Category);
        RelativeLayout rel_HSNCODE = promptView.findViewById(R.id.rel_HsnSac);
        RelativeLayout rel_Barcode = promptView.findViewById(R.id.rel_Barcode);
        RelativeLayout rel_Extra_1 = promptView.findViewById(R.id.rel_ProductExt1);
        RelativeLayout rel_Extra_2 = promptView.findViewById(R.id.rel_ProductExt2);

        EditText edt_ProductName = promptView.findViewById(R.id.edit_ProductName);
        EditText edit_partno = promptView.findViewById(R.id.edit_PartNo);
        SearchableSpinner sp_Category = promptView.findViewById(R.id.sp_Category);
        EditText edt_hsncode = promptView.findViewById(R.id.edit_HsnSac);
        EditText edt_barcode = promptView.findViewById(R.id.edit_Barcode);
        EditText edt_extra_1 = promptView.findViewById(R.id.ProductExt1);
        EditText edt_extra_2 = promptView.findViewById(R.id.ProductExt2);
        Button btnCancel = promptView.findViewById(R.id.btnCancel);
        // This local button shadows the toolbar button field inside this method, so the lambdas
        // below act on the dialog's own Save.
        Button btnSave = promptView.findViewById(R.id.btnSave);

        ArrayAdapter<String> spinnerTypeSpinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, CategoryTypeArray);
        sp_Category.setAdapter(spinnerTypeSpinAdapter);

        // spCategory changes on every selection, so spPreviousCategory keeps the value from
        // when the dialog opened for Cancel to restore.
        spPreviousCategory = spCategory;
        sp_Category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spCategory = sp_Category.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (obj.getProductName() != null) {
            edt_ProductName.setEnabled(false);
            edt_ProductName.setText(obj.getProductName());
            edt_ProductName.setSelection(obj.getProductName().length());
        }

        if (obj.getPart_number() != null) {
            edit_partno.setText(obj.getPart_number());
            edit_partno.setSelection(obj.getPart_number().length());
        }

        if (obj.getHSNSAC() != null) {
            edt_hsncode.setText(obj.getHSNSAC());
            edt_hsncode.setSelection(obj.getHSNSAC().length());
        }

        if (obj.getBarcode() != null) {
            edt_barcode.setText(obj.getBarcode());
            edt_barcode.setSelection(obj.getBarcode().length());
        }

        try {

            // These working values override the product's ones above because they hold any edits
            // saved earlier from this dialog.
            edit_partno.setText(edPartNo);
            edit_partno.setSelection(edit_partno.getText().length());

            edt_hsncode.setText(editHsnSac);
            edt_hsncode.setSelection(edt_hsncode.getText().length());

            edt_barcode.setText(editBarcode);
            edt_barcode.setSelection(edt_barcode.getText().length());

            edt_extra_1.setText(editProductExt1);
            edt_extra_1.setSelection(edt_extra_1.getText().length());

            edt_extra_2.setText(editProductExt2);
            edt_extra_2.setSelection(edt_extra_2.getText().length());

            if (spCategory != null) {
                selectSpinnerValue(sp_Category, spCategory);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (config != null) {
            try {
                //region Read Only
                if (config.getLineItemConfig().getReadOnlyHSNcode().equals("1")) {
                    edt_hsncode.setEnabled(false);
                } else {
                    edt_hsncode.setEnabled(true);
                }

                if (config.getLineItemConfig().getReadOnlyProductPartnumber().equals("1")) {
                    edit_partno.setEnabled(false);
                } else {
                    edit_partno.setEnabled(true);
                }

                if (config.getLineItemConfig().getReadOnlyProductCategory().equals("1")) {
                    sp_Category.setEnabled(false);
                } else {
                    sp_Category.setEnabled(true);
                }

                if (config.getLineItemConfig().getReadOnlyProductBarcode().equals("1")) {
                    edt_barcode.setEnabled(false);
                } else {
                    edt_barcode.setEnabled(true);
                }

                if (config.getLineItemConfig().getReadOnlyProductExtra_1().equals("1")) {
                    edt_extra_1.setEnabled(false);
                } else {
                    edt_extra_1.setEnabled(true);
                }

                if (config.getLineItemConfig().getReadOnlyProductExtra_2().equals("1")) {
                    edt_extra_2.setEnabled(false);
                } else {
                    edt_extra_2.setEnabled(true);
                }
                //endregion

                //region visible field
                if (config.getLineItemConfig().getShowProductPartnumber().equals("1")) {
                    rel_Part_number.setVisibility(View.VISIBLE);
                } else {
                    rel_Part_number.setVisibility(View.GONE);
                }

                if (config.getLineItemConfig().getShowProductCategory().equals("1")) {
                    rel_Category.setVisibility(View.VISIBLE);
                } else {
                    rel_Category.setVisibility(View.GONE);
                }

                if (config.getLineItemConfig().getShowProductBarcode().equals("1")) {
                    rel_Barcode.setVisibility(View.VISIBLE);
                } else {
                    rel_Barcode.setVisibility(View.GONE);
                }

                if (config.getLineItemConfig().getShowProductExtra_1().equals("1")) {
                    rel_Extra_1.setVisibility(View.VISIBLE);
                } else {
                    rel_Extra_1.setVisibility(View.GONE);
                }

                if (config.getLineItemConfig().getShowProductExtra_2().equals("1")) {
                    rel_Extra_2.setVisibility(View.VISIBLE);
                } else {
                    rel_Extra_2.setVisibility(View.GONE);
                }

                if (config.getLineItemConfig().getShowHSNCode().equals("1")) {
                    rel_HSNCODE.setVisibility(View.VISIBLE);
                } else {
                    rel_HSNCODE.setVisibility(View.GONE);
                }

                //endregion

                // Save is shown only when at least one visible field is editable
                if (!edt_ProductName.isEnabled() && (rel_Part_number.getVisibility() != View.VISIBLE || !edit_partno.isEnabled()) &&
                        (rel_Category.getVisibility() != View.VISIBLE || !sp_Category.isEnabled()) &&
                        (rel_Barcode.getVisibility() != View.VISIBLE || !edt_barcode.isEnabled()) &&
                        (rel_Extra_1.getVisibility() != View.VISIBLE || !edt_extra_1.isEnabled()) &&
                        (rel_Extra_2.getVisibility() != View.VISIBLE || !edt_extra_2.isEnabled())) {
                    if (rel_HSNCODE.getVisibility() == View.VISIBLE && edt_hsncode.isEnabled()) {
                        btnSave.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnSave.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        AlertDialog.Builder networkAlert = new AlertDialog.Builder(this);
        networkAlert.setIcon(R.mipmap.ic_launcher);
        networkAlert.setTitle("Product Details");
        networkAlert.setView(promptView);
        final AlertDialog EditProdNameAlert = networkAlert.create();
        EditProdNameAlert.setCanceledOnTouchOutside(false);
        EditProdNameAlert.show();

        // The selection listener has already updated spCategory, so Cancel puts back the value
        // saved when the dialog opened.
        btnCancel.setOnClickListener(v -> {
            spCategory = spPreviousCategory;
            EditProdNameAlert.dismiss();
        });
        // Copies the dialog's values into the working fields, which SaveProduct later stores on
        // the item.
        btnSave.setOnClickListener(v -> {
            if (EditProdNameAlert != null) {
                EditProdNameAlert.dismiss();
            }
            try {
                if (sp_Category.getSelectedItem() != null) {
                    spCategory = sp_Category.getSelectedItem().toString();
                }
                if (edit_partno != null) {
                    edPartNo = edit_partno.getText().toString();
                }
                if (edt_hsncode != null) {
                    editHsnSac = edt_hsncode.getText().toString();
                }
                if (edt_barcode != null) {
                    editBarcode = edt_barcode.getText().toString();
                }
                if (edt_extra_1 != null) {
                    editProductExt1 = edt_extra_1.getText().toString();
                }
                if (edt_extra_2 != null) {
                    editProductExt2 = edt_extra_2.getText().toString();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Loads the sub-category list for the info dialog's spinner and stores it under "category". It
     * then inflates a detached copy of the info layout and adds its views, tagged with field names
     * and types, to allViews.
     */
    private void AddViewsOfDialogs() {
        LinkedHashMap<String, String> productCategory = db.getDomListValueKey("product_sub_category_list");
        CategoryTypeArray = new ArrayList<>(productCategory.keySet());
        spinnerHashmap.put("category", productCategory);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.product_info, null);

        EditText edit_partno = promptView.findViewById(R.id.edit_PartNo);
        edit_partno.setTag(R.id.name, "part_number");
        edit_partno.setTag(R.id.view_type, "text");
        allViews.add(edit_partno);

        SearchableSpinner sp_Category = promptView.findViewById(R.id.sp_Category);
        sp_Category.setTag(R.id.name, "category");
        sp_Category.setTag(R.id.view_type, "select");
        allViews.add(sp_Category);

        EditText edt_hsncode = promptView.findViewById(R.id.edit_HsnSac);
        edt_hsncode.setTag(R.id.name, "hsn_sac");
        edt_hsncode.setTag(R.id.view_type, "text");
        allViews.add(edt_hsncode);

        EditText edt_barcode = promptView.findViewById(R.id.edit_Barcode);
        edt_barcode.setTag(R.id.name, "barcode");
        edt_barcode.setTag(R.id.view_type, "text");
        allViews.add(edt_barcode);

        EditText edt_extra_1 = promptView.findViewById(R.id.ProductExt1);
        edt_extra_1.setTag(R.id.name, "product_extra_1");
        edt_extra_1.setTag(R.id.view_type, "text");
        allViews.add(edt_extra_1);

        EditText edt_extra_2 = promptView.findViewById(R.id.ProductExt2);
        edt_extra_2.setTag(R.id.name, "product_extra_2");
        edt_extra_2.setTag(R.id.view_type, "text");
        allViews.add(edt_extra_2);

    }

    /**
     * True when any group held by the fragment already contains the product id, which covers items
     * saved before this screen opened.
     */
    private boolean ValidateProductsDuplication(String product_id) {
        HashMap<Integer, ArrayList<LineItems>> items = LineItemsFragment.getInstance().LineItemsCollection();
        if (items.size() > 0) {
            for (Map.Entry<Integer, ArrayList<LineItems>> itemsList : items.entrySet()) {
                int Key = itemsList.getKey();
                for (LineItems lineItems : itemsList.getValue()) {
                    String ProductID = lineItems.getProductMasterID();
                    if (ProductID == null) {
                        ProductID = "";
                    }
                    if (ProductID.equals(product_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Binds every form view, tags it with its field name and view type for allViews, and builds
     * the UOM and subscription spinners from the static maps' keys, which GetDomsList must already
     * have filled.
     */
    private void createForm() {
        allViews = new ArrayList<>();
        TaxTypeArray = new ArrayList<String>(taxType.keySet());
        ArrayList<String> SubscriptionPeriodByPosition = new ArrayList<String>(SubscriptionPeriod.keySet());
        ArrayList<String> UOMByPosition = new ArrayList<String>(UOMList.keySet());

        edit_productName = (EditText) findViewById(R.id.txt_product_name);
        edit_productName.setTag(R.id.name, "name");
        edit_productName.setTag(R.id.view_type, "relate");
        edit_productName.setTag(R.id.record_id, "");
        edit_productName.setFocusable(false);
        edit_productName.setClickable(true);
        edit_productName.setEnabled(true);
        allViews.add(edit_productName);

        ProductInfo = (ImageView) findViewById(R.id.ProductInfo);
        lv_Margin = (LinearLayout) findViewById(R.id.lv_Margin);
        recyclerViewProducts = (RecyclerView) findViewById(R.id.recyclerViewProducts);
        lv_SaveProducts = (LinearLayout) findViewById(R.id.lv_Products);
        lv_UpdateProduct = (LinearLayout) findViewById(R.id.lv_SaveEditProduct);
        lv_AddProduct = (LinearLayout) findViewById(R.id.lv_AddProduct);
        lv_ProductsTotal = (LinearLayout) findViewById(R.id.lv_ProductsTotal);
        txt_productstotal = (TextView) findViewById(R.id.txt_productstotal);

        editMarginPer = (EditText) findViewById(R.id.edit_margin_percentage);
        editMarginPer.setTag(R.id.name, "margin_percentage");
        editMarginPer.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_margin_percentage));

        editMarginPrice = (EditText) findViewById(R.id.edit_margin_price);
        editMarginPrice.setTag(R.id.name, "margin_price");
        editMarginPrice.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_margin_price));

        txtTotaltp = (TextView) findViewById(R.id.txt_totaltp);
        txtTotaltpMargin = (TextView) findViewById(R.id.txt_totaltpMargin);

        lv_descrypt = (LinearLayout) findViewById(R.id.lv_descrypt);
        editDescription = (EditText) findViewById(R.id.edit_description);
        editDescription.setTag(R.id.name, "description");
        editDescription.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_description));

        lv_TermsOfProducts = (LinearLayout) findViewById(R.id.lv_TOP);
        editTOP = (EditText) findViewById(R.id.edit_TOP);
        editTOP.setTag(R.id.name, "terms_and_conditions");
        editTOP.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_TOP));

        spUOM = (SearchableSpinner) findViewById(R.id.sp_UOM);
        spUOM.setTag(R.id.name, "unit_of_measurement");
        spUOM.setTag(R.id.view_type, "select");
        allViews.add(findViewById(R.id.sp_UOM));

        lv_Subscription = (LinearLayout) findViewById(R.id.lv_Subscription);
        lv_Subscription.setTag(R.id.name, "lv_Subscription");
        allViews.add(findViewById(R.id.lv_Subscription));
        // Hidden until a subscription-based product is chosen.
        lv_Subscription.setVisibility(View.GONE);

        editSubscription = (EditText) findViewById(R.id.editTxt_Subscription);
        editSubscription.setTag(R.id.name, "subscription_quantity");
        editSubscription.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.editTxt_Subscription));

        spSubscription = (SearchableSpinner) findViewById(R.id.sp_Subscription);
        spSubscription.setTag(R.id.name, "subscription_period");
        spSubscription.setTag(R.id.view_type, "select");
        allViews.add(findViewById(R.id.sp_Subscription));

        txtTotalAfterSubscription = (TextView) findViewById(R.id.txt_TotalAfterSubscription);
        txtTotalAfterSubscription.setTag(R.id.name, "sub_total");
        txtTotalAfterSubscription.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_TotalAfterSubscription));

        editUnitPrice = (EditText) findViewById(R.id.edit_unitPrice);
        editUnitPrice.setTag(R.id.name, "price");
        editUnitPrice.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_unitPrice));

        editQuantity = (EditText) findViewById(R.id.edit_quantity);
        editQuantity.setTag(R.id.name, "quantity");
        editQuantity.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_quantity));

        txtPriceBookSubtotal = (TextView) findViewById(R.id.txt_PriceBook_subtotal);
        txtPriceBookSubtotal.setTag(R.id.name, "sub_total");
        txtPriceBookSubtotal.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_PriceBook_subtotal));

        lv_discount = (LinearLayout) findViewById(R.id.lv_discount);
        lv_discount.setTag(R.id.name, "lv_discount");
        allViews.add(findViewById(R.id.lv_discount));

        radioGrp = (RadioGroup) findViewById(R.id.radioGrp);
        radioAmnt = (RadioButton) findViewById(R.id.radioAmnt);
        radioPer = (RadioButton) findViewById(R.id.radioPer);

        // Changing the discount type records it and recalculates at once, so the discount figures
        // follow the selected radio button.
        radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radioPer:
                        selectedDiscountType = "Percentage";
                        break;
                    case R.id.radioAmnt:
                        selectedDiscountType = "Amount";
                        break;
                    default:
                        selectedDiscountType = "Amount";
                        break;
                }
                calculateSubTotal(false);
            }
        });

        editDiscountRate = (EditText) findViewById(R.id.edit_discount);
        editDiscountRate.setTag(R.id.name, "discount_rate");
        editDiscountRate.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_discount));

        txtDiscountAmount = (EditText) findViewById(R.id.txt_DiscountAmount);
        txtDiscountAmount.setTag(R.id.name, "discount_total");
        txtDiscountAmount.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_DiscountAmount));

        txtTotalAfterDiscount = (TextView) findViewById(R.id.txt_TotalAfterDiscount);
        txtTotalAfterDiscount.setTag(R.id.name, "total_after_discount");
        txtTotalAfterDiscount.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_TotalAfterDiscount));

        lv_Tax = (LinearLayout) findViewById(R.id.lv_Tax);
        lv_Tax.setTag(R.id.name, "lv_Tax");
        allViews.add(findViewById(R.id.lv_Tax));

        spGST = (SearchableSpinner) findViewById(R.id.sp_Tax);
        spGST.setTag(R.id.name, "tax_groups_list");
        spGST.setTag(R.id.view_type, "select");

        // The tax spinner starts empty and is filled per product in GetProductTaxes.
        spinnerGSTAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
        spGST.setAdapter(spinnerGSTAdapter);

        txtTaxDescryption = (TextView) findViewById(R.id.txt_Tax_descryption);
        txtTaxDescryption.setTag(R.id.name, "tax_details");
        txtTaxDescryption.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_Tax_descryption));

        txtTaxError = (TextView) findViewById(R.id.txt_Tax_Error);


        txtTaxTotal = (TextView) findViewById(R.id.txt_tax_total);
        txtTaxTotal.setTag(R.id.name, "tax");
        txtTaxTotal.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_tax_total));

        CheckBoxOptional = (CheckBox) findViewById(R.id.CheckBox_Optional);
        CheckBoxOptional.setTag(R.id.name, "optional");
        CheckBoxOptional.setTag(R.id.view_type, "checkbox");
        allViews.add(findViewById(R.id.CheckBox_Optional));

        txtGrandtotal = (TextView) findViewById(R.id.txt_grandtotal);
        txtGrandtotal.setTag(R.id.name, "total");
        txtGrandtotal.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_grandtotal));

        // isChecked's setChecked sets the state the box already has, so no second change event
        // fires.
        CheckBoxOptional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isChecked(b);
            }
        });
        // Runs after every view that calculateSubTotal touches is bound, because checking a radio
        // button here fires the group listener and recalculates.
        ValidateConfig();


        spinnerUOMAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, UOMByPosition);
        spUOM.setAdapter(spinnerUOMAdapter);

        // The spinner items are this map's keys in the same order, so getItem turns a position
        // back into the same label.
        spUOM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerHashmap != null && !spinnerHashmap.isEmpty()) {
                    if (spUOM.getTag(R.id.name) != null && !spUOM.getTag(R.id.name).equals("")) {
                        String tag_name = spUOM.getTag(R.id.name).toString();
                        HashMap<String, String> spinnerVal;
                        if (spinnerHashmap.containsKey(tag_name)) {
                            spinnerVal = (HashMap<String, String>) spinnerHashmap.get(tag_name);
                            if (spinnerVal != null && !spinnerVal.isEmpty()) {
                                selectedspUOMType = getItem(position, spinnerVal);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubscriptionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, SubscriptionPeriodByPosition);
        spSubscription.setAdapter(spinnerSubscriptionAdapter);

        spSubscription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerHashmap != null && !spinnerHashmap.isEmpty()) {
                    if (spSubscription.getTag(R.id.name) != null && !spSubscription.getTag(R.id.name).equals("")) {
                        String tag_name = spSubscription.getTag(R.id.name).toString();
                        HashMap<String, String> spinnerVal;
                        if (spinnerHashmap.containsKey(tag_name)) {
                            spinnerVal = (HashMap<String, String>) spinnerHashmap.get(tag_name);
                            if (spinnerVal != null && !spinnerVal.isEmpty()) {
                                selectedSubscriptionType = getItem(position, spinnerVal);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Unchecking rewrites the quantity with its own text to fire its watcher, which recomputes the
     * grand total that checking had forced to zero.
     */
    private void isChecked(boolean b) {
        if (!b) {
            CheckBoxOptional.setChecked(false);
            editQuantity.setText(editQuantity.getText().toString());
        } else {
            CheckBoxOptional.setChecked(true);
            txtGrandtotal.setText("00.0");
        }
    }

    /**
     * Applies configuration to the form: a single allowed discount type hides the other radio
     * button; the discount and tax panels show only when the fragment applies them per line item;
     * the line-item flags set description and terms read-only state and show or hide description,
     * terms and margin.
     */
    private void ValidateConfig() {
        String DiscountType = QuotationClassRoom.GetDiscountTaxConfiguration(this, "discount_type");
        switch (DiscountType) {
            case "Amount":
                radioAmnt.setChecked(true);
                radioPer.setVisibility(View.GONE);
                break;
            case "Percentage":
            case "%":
                radioPer.setChecked(true);
                radioAmnt.setVisibility(View.GONE);
                break;
            default:
                radioAmnt.setVisibility(View.VISIBLE);
                radioAmnt.setChecked(true);
                radioPer.setVisibility(View.VISIBLE);
                break;
        }

        // A failing fragment lookup leaves "" here, which hides the panel.
        String DiscountApplyOn = "";
        try {
            DiscountApplyOn = LineItemsFragment.getInstance().GetDiscountApplyOn();
        } catch (Exception ex) {
        }
        // Both branches apply the same rule, so only the fragment's apply-on setting decides
        // whether the discount panel shows.
        if ("User Depends".equals(QuotationClassRoom.GetDiscountTaxConfiguration(this, "apply_discount_on"))) {
            if (DiscountApplyOn != null && DiscountApplyOn.equals("Line Items")) {
                lv_discount.setVisibility(View.VISIBLE);
            } else {
                lv_discount.setVisibility(View.GONE);
            }
        } else {
            if (DiscountApplyOn != null && DiscountApplyOn.equals("Line Items")) {
                lv_discount.setVisibility(View.VISIBLE);
            } else {
                lv_discount.setVisibility(View.GONE);
            }
        }

        String TaxApplyOn = "";
        try {
            TaxApplyOn = LineItemsFragment.getInstance().GetTaxApplyOn();
        } catch (Exception ex) {
        }
        if ("User Depends".equals(QuotationClassRoom.GetDiscountTaxConfiguration(this, "apply_tax_on"))) {
            if (TaxApplyOn != null && TaxApplyOn.equals("Line Items")) {
                lv_Tax.setVisibility(View.VISIBLE);
            } else {
                lv_Tax.setVisibility(View.GONE);
            }
        } else {
            if (TaxApplyOn != null && TaxApplyOn.equals("Line Items")) {
                lv_Tax.setVisibility(View.VISIBLE);
            } else {
                lv_Tax.setVisibility(View.GONE);
            }
        }

        QuotationConfig config = QuotationClassRoom.LineItemsConfiguration(this, "lineItem");
        if (config != null) {
            try {

                //region Read Only
                if (config.getLineItemConfig().getReadOnlyDescription().equals("1")) {
                    editDescription.setEnabled(false);
                } else {
                    editDescription.setEnabled(true);
                }

                if (config.getLineItemConfig().getReadOnlyProductTerm().equals("1")) {
                    editTOP.setEnabled(false);
                } else {
                    editTOP.setEnabled(true);
                }

                if (config.getLineItemConfig().getShowProductDescription().equals("1")) {
                    lv_descrypt.setVisibility(View.VISIBLE);
                } else {
                    lv_descrypt.setVisibility(View.GONE);
                }

                if (config.getLineItemConfig().getShowProductTerm().equals("1")) {
                    lv_TermsOfProducts.setVisibility(View.VISIBLE);
                } else {
                    lv_TermsOfProducts.setVisibility(View.GONE);
                }

                if (config.getLineItemConfig().getShowMargin().equals("1")) {
                    lv_Margin.setVisibility(View.VISIBLE);
                } else {
                    lv_Margin.setVisibility(View.GONE);
                }
                //endregion

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Picks the key at the given position in the map's iteration order; a position past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getItem(int Position, HashMap<String, String> hash) {
        return String.valueOf(hash.keySet().toArray()[Position]);
    }

    /**
     * Selects the first item whose text matches exactly; no match leaves the selection unchanged.
     */
    private void selectSpinnerValue(SearchableSpinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * For each row of the tax group, a Single tax on base-amount adds rate% of the price. Any
     * other row's description is read as a JSON array of component ids, and their Single
     * base-amount rates are added. Example: two 9% components on 567 add 51.03 each, giving tax
     * 102.06 and grand total 669.06.
     */
    private void CalculateTaxAmount(String eqm_tax_grp_id, double Price) {
        HashMap<String, String> taxmap = new HashMap<String, String>();
        DBHandler dbHandler = DBHandler.getInstance(this);
        ArrayList<LinkedHashMap<String, String>> taxgroup = dbHandler.getTaxGroupFromID(eqm_tax_grp_id);
        for (LinkedHashMap<String, String> taxObj : taxgroup) {
            StringBuilder TaxDetails = new StringBuilder();
            double TaxAmount = 0;
            // Parse errors in a row are only printed, so that row keeps whatever it had added
            // before the error.
            if (eqm_tax_grp_id != null && !eqm_tax_grp_id.equals("")) {
                try {
                    String name = taxObj.get("name");
                    String rate = taxObj.get("rate");
                    String type = taxObj.get("type");
                    String description = taxObj.get("description");
                    if (rate == null) rate = "";
                    if (type != null && description != null) {
                        if (type.equals("Single") && description.contains("base-amount")) {
                            double amount = (Float.parseFloat(rate) * Price) / 100;
                            TaxAmount += amount;
                            TaxDetails.append(name).append(":").append(QuotationClassRoom.StringConversion(amount));
                        } else { //Group
                            JSONArray jotaxes = new JSONArray(description);
                            for (int j = 0; j < jotaxes.length(); j++) {
                                ArrayList<LinkedHashMap<String, String>> group_tax = dbHandler.getTaxGroupFromID(jotaxes.get(j).toString());
                                for (LinkedHashMap<String, String> grpTaxObj : group_tax) {

                                    String g_name = grpTaxObj.get("name");
                                    String g_rate = grpTaxObj.get("rate");
                                    String g_type = grpTaxObj.get("type");
                                    String g_description = grpTaxObj.get("description");
                                    if (g_rate == null) g_rate = "";
                                    if (g_type.equals("Single")) {
                                        if (g_description.contains("base-amount")) {
                                            double amount = (Float.parseFloat(g_rate) * Price) / 100;
                                            TaxAmount += amount;
                                            TaxDetails.append(g_name).append(":").append(QuotationClassRoom.StringConversion(amount));
                                            // A newline separates component entries by array
                                            // index, so the last component has no trailing
                                            // newline.
                                            if (j < jotaxes.length() - 1) {
                                                TaxDetails.append("\n");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The output views are rewritten for every row, so with several rows the last row's
            // figures remain shown; no rows means none of these views change.
            taxmap.put("amount", QuotationClassRoom.StringConversion(TaxAmount));
            taxmap.put("description", TaxDetails.toString());
            txtTaxDescryption.setText(FromHtml.getText(TaxDetails.toString()));
            txtTaxTotal.setText(QuotationClassRoom.StringConversion(TaxAmount));
            txtGrandtotal.setText(QuotationClassRoom.StringConversion(Price + TaxAmount));
            // An optional item keeps a zero grand total even after tax is applied.
            if (CheckBoxOptional.isChecked()) {
                txtGrandtotal.setText("00.0");
            }
        }
    }

    /**
     * Looks up the views of the named section again and applies the visibility. Hiding the
     * subscription section zeroes its quantity and total; the tax and discount cases only clear
     * their values when asked to hide and leave visibility alone. Unknown names do nothing.
     */
    public void SetFieldsVisibility(String send_view_id, int gone) {
        switch (send_view_id) {
            case "lv_Subscription":
                lv_Subscription = (LinearLayout) findViewById(R.id.lv_Subscription);
                editSubscription = (EditText) findViewById(R.id.editTxt_Subscription);
                spSubscription = (SearchableSpinner) findViewById(R.id.sp_Subscription);
                txtTotalAfterSubscription = (TextView) findViewById(R.id.txt_TotalAfterSubscription);

                lv_Subscription.setVisibility(gone);
                if (gone == View.GONE) {
                    editSubscription.setText("00.0");
                    txtTotalAfterSubscription.setText("00.0");
                }
                break;
            case "lv_Tax":
                lv_Tax = (LinearLayout) findViewById(R.id.lv_Tax);
                spGST = (SearchableSpinner) findViewById(R.id.sp_Tax);
                txtTaxDescryption = (TextView) findViewById(R.id.txt_Tax_descryption);
                txtTaxTotal = (TextView) findViewById(R.id.txt_tax_total);

                if (gone == View.GONE) {
                    txtTaxDescryption.setText("");
                    txtTaxTotal.setText("00.0");
                }
                break;
            case "lv_discount":
                lv_discount = (LinearLayout) findViewById(R.id.lv_discount);
                editDiscountRate = (EditText) findViewById(R.id.edit_discount);
                txtDiscountAmount = (EditText) findViewById(R.id.txt_DiscountAmount);
                txtTotalAfterDiscount = (TextView) findViewById(R.id.txt_TotalAfterDiscount);
                if (gone == View.GONE) {
                    editDiscountRate.setText("00.0");
                    txtDiscountAmount.setText("00.0");
                    txtTotalAfterDiscount.setText("00.0");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the lookup maps when returning to the screen. The spinner adapters built in
        // createForm keep their earlier item lists.
        GetDomsList(this);
    }

    /**
     * Reads the lookup lists from the form database and the tax list through dbHandler, which must
     * already be set. Each map is stored in spinnerHashmap under the name tag of the spinner that
     * uses it.
     */
    public void GetDomsList(Context ct) {
        db = DBDynamicForm.getInstance(ct);

        SubscriptionPeriod = db.getDomListValueKey("quotation_subscription_period");
        UOMList = db.getDomListValueKey("product_unit_of_measurement_list");
        discountType = db.getDomListValueKey("discount_list");
        taxType = dbHandler.getTaxList();

        spinnerHashmap.put("discount_type", discountType);
        spinnerHashmap.put("tax_groups_list", taxType);
        spinnerHashmap.put("unit_of_measurement", UOMList);
        spinnerHashmap.put("subscription_period", SubscriptionPeriod);
    }

    /**
     * Receives saved items and the group id: Save sends the whole collected list, and a non-inline
     * Update sends a one-item list.
     */
    public interface SendDataBack {
        void sendDataToFragment(ArrayList<LineItems> newlist, int viewPosition);
    }
}
