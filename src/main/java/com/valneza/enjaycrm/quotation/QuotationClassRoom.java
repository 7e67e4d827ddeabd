/*
 * Keeps the quotation configuration JSON in shared preferences and supplies helpers for the
 * quotation screens. SaveQuoteConfig stores the raw string and splits out four sections under
 * their own keys. GetDiscountTaxConfiguration, GetTermsConditionsConfig and LineItemsConfiguration
 * read those keys back, so they return empty results until a config has been saved. The PDF path
 * runs from getQuotationPDF, which shows a type-choice dialog and calls the PDF service, to
 * DownloadQuotationFileAsync, which writes the file, and then to ShowFileSharingMenu for preview
 * or sharing. The static preference field is shared state that each config method reassigns before
 * use.
 */
package com.valneza.enjaycrm.quotation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.enjaycrm.scopeStorage.AndroidDataStorage;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.QuotationPDF;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.mikepenz.iconics.view.IconicsTextView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method is static, so the singleton instance carries no state of its own.
 */
public class QuotationClassRoom {
    /**
     * Created lazily on the first getInstance call, which does not use its Context argument.
     */
    private static QuotationClassRoom sInstance;
    /**
     * Shared static handle to the preference store; each method sets it from its own Context
     * before reading or writing.
     */
    private static MySharedPreference myPreference;

    public static QuotationClassRoom getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new QuotationClassRoom();
        }
        return sInstance;
    }

    /**
     * The whole string is saved first, then each section is handled in its own try block. A
     * section that is missing, or whose value is not a JSON object (getJSONObject then throws),
     * leaves its key as "" without stopping the other sections. Invalid JSON overall still saves
     * the raw string but clears all four section keys. A null argument returns before anything is
     * written.
     */
    public static void SaveQuoteConfig(Context context, String quote_config) {
        myPreference = MySharedPreference.getInstance(context);
        if (quote_config == null) {
            return;
        }
        myPreference.saveData("quotation_configuration", quote_config);
        // Taxes and Discounts Config Value
        try {
            // Clearing before parsing means a section dropped from a new config cannot keep its
            // value from an earlier save.
            myPreference.saveData("taxes_and_discounts", "");
            JSONObject jsonObject = new JSONObject(quote_config);
            if (jsonObject.has("taxes_and_discounts") && jsonObject.getJSONObject("taxes_and_discounts") != null) {
                String taxesanddiscounts = jsonObject.getJSONObject("taxes_and_discounts").toString();
                myPreference.saveData("taxes_and_discounts", taxesanddiscounts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Term and Condition Config Value
        try {
            myPreference.saveData("terms_and_conditions", "");
            JSONObject jsonObject = new JSONObject(quote_config);
            if (jsonObject.has("terms_and_conditions") && jsonObject.getJSONObject("terms_and_conditions") != null) {
                String term_and_conditions = jsonObject.getJSONObject("terms_and_conditions").toString();
                myPreference.saveData("terms_and_conditions", term_and_conditions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // LineItem Config Value
        try {
            myPreference.saveData("lineItem", "");
            JSONObject jsonObject = new JSONObject(quote_config);
            if (jsonObject.has("lineItem") && jsonObject.getJSONObject("lineItem") != null) {
                String lineItem = jsonObject.getJSONObject("lineItem").toString();
                myPreference.saveData("lineItem", lineItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Other Charges Config Value
        try {
            myPreference.saveData("charges", "");
            JSONObject jsonObject = new JSONObject(quote_config);
            if (jsonObject.has("charges") && jsonObject.getJSONObject("charges") != null) {
                String charges = jsonObject.getJSONObject("charges").toString();
                myPreference.saveData("charges", charges);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of one of three settings from the saved taxes_and_discounts section, or ""
     * in every other case. That includes an unknown key, a key missing or empty in the JSON, and a
     * section never saved, because new JSONObject("") throws and is caught. Example: with the
     * stored value {"apply_tax_on":"subtotal"}, key "apply_tax_on" gives "subtotal" and key
     * "discount_type" gives "". A null key throws NullPointerException at the String switch.
     */
    public static String GetDiscountTaxConfiguration(Context context, String key) {
        myPreference = MySharedPreference.getInstance(context);
        String quotaion_disable_tax_disc = myPreference.getData("taxes_and_discounts");
        if (quotaion_disable_tax_disc == null) {
            quotaion_disable_tax_disc = "";
        }
        String disable_type = "";
        switch (key) {
            case "apply_discount_on":
                try {
                    JSONObject jsonObject = new JSONObject(quotaion_disable_tax_disc);
                    // The length check makes an empty value fall through to the final return ""
                    // rather than return early.
                    if (jsonObject.has("apply_discount_on") && jsonObject.getString("apply_discount_on").length() > 0) {
                        disable_type = jsonObject.getString("apply_discount_on");
                        if (disable_type == null) {
                            disable_type = "";
                        }
                        return disable_type;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "apply_tax_on":
                try {
                    JSONObject jsonObject = new JSONObject(quotaion_disable_tax_disc);
                    if (jsonObject.has("apply_tax_on") && jsonObject.getString("apply_tax_on").length() > 0) {
                        disable_type = jsonObject.getString("apply_tax_on");
                        if (disable_type == null) {
                            disable_type = "";
                        }
                        return disable_type;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "discount_type":
                try {
                    JSONObject jsonObject = new JSONObject(quotaion_disable_tax_disc);
                    if (jsonObject.has("discount_type") && jsonObject.getString("discount_type").length() > 0) {
                        disable_type = jsonObject.getString("discount_type");
                        if (disable_type == null) {
                            disable_type = "";
                        }
                        return disable_type;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return "";
    }

    /**
     * Returns the terms section exactly as SaveQuoteConfig stored it, or "" when nothing is
     * stored.
     */
    public static String GetTermsConditionsConfig(Context context) {
        myPreference = MySharedPreference.getInstance(context);
        String config = myPreference.getData("terms_and_conditions");
        if (config == null) {
            config = "";
        }
        return config;
    }

    /**
     * Parses the full saved configuration and handles only the section named by config. It
     * re-saves that section under its preference key and maps it with Gson onto the matching
     * nested type, setting it on a new QuotationConfig. All other sections stay unset. When no
     * configuration is stored, new JSONObject("") throws, the outer catch runs and an empty
     * QuotationConfig is returned. A null config throws NullPointerException, which these
     * JSONException catches do not handle.
     */
    public static QuotationConfig LineItemsConfiguration(Context context, String config) {
        myPreference = MySharedPreference.getInstance(context);
        String quotation_configuration = myPreference.getData("quotation_configuration");
        if (quotation_configuration == null) {
            quotation_configuration = "";
        }
        QuotationConfig quotationConfig = new QuotationConfig();
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(quotation_configuration);
            switch (config) {
                case "taxes_and_discounts":
                    try {
                        if (jsonObject.has("taxes_and_discounts") && jsonObject.getJSONObject("taxes_and_discounts") != null) {
                            String taxesanddiscounts = jsonObject.getJSONObject("taxes_and_discounts").toString();
                            myPreference.saveData("taxes_and_discounts", taxesanddiscounts);
                            QuotationConfig.TaxesAndDiscounts taxesAndDiscounts = gson.fromJson(taxesanddiscounts, QuotationConfig.TaxesAndDiscounts.class);
                            quotationConfig.setTaxesAndDiscounts(taxesAndDiscounts);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "terms_and_conditions":
                    try {
                        if (jsonObject.has("terms_and_conditions") && jsonObject.getJSONObject("terms_and_conditions") != null) {
                            String term_and_conditions = jsonObject.getJSONObject("terms_and_conditions").toString();
                            myPreference.saveData("terms_and_conditions", term_and_conditions);
                            QuotationConfig.TermsAndConditions termsAndConditions = gson.fromJson(term_and_conditions, QuotationConfig.TermsAndConditions.class);
                            quotationConfig.setTermsAndConditions(termsAndConditions);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "lineItem":
                    try {
                        if (jsonObject.has("lineItem") && jsonObject.getJSONObject("lineItem") != null) {
                            String lineItem = jsonObject.getJSONObject("lineItem").toString();
                            myPreference.saveData("lineItem", lineItem);
                            QuotationConfig.LineItemConfig lineItemConfig = gson.fromJson(lineItem, QuotationConfig.LineItemConfig.class);
                            quotationConfig.setLineItemConfig(lineItemConfig);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The "format" case also writes a "format" preference key, which SaveQuoteConfig
                // never writes.
                case "format":
                    try {
                        if (jsonObject.has("format") && jsonObject.getJSONObject("format") != null) {
                            String format = jsonObject.getJSONObject("format").toString();
                            myPreference.saveData("format", format);
                            QuotationConfig.Format quoteFormat = gson.fromJson(format, QuotationConfig.Format.class);
                            quotationConfig.setFormat(quoteFormat);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The argument "reser" reads the JSON section named "reset" and saves it under the
                // preference key "reser".
                case "reser":
                    try {
                        if (jsonObject.has("reset") && jsonObject.getJSONObject("reset") != null) {
                            String reset = jsonObject.getJSONObject("reset").toString();
                            myPreference.saveData("reser", reset);
                            QuotationConfig.Reset quoteReset = gson.fromJson(reset, QuotationConfig.Reset.class);
                            quotationConfig.setReset(quoteReset);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return quotationConfig;
    }

    /**
     * Cuts the text to at most two digits after the first dot without rounding. Example: "12.3456"
     * has its dot at 2, and 4 < 7, so substring(0, 5) gives "12.34". "12.3" fails 4 < 4 and is
     * returned unchanged. Text with no dot, or with the dot at index 0 as in ".567", is also
     * returned unchanged. A null argument throws NullPointerException.
     */
    public static String StringConversion(String s_value) {
        String temp = s_value;
        if (s_value.indexOf(".") > 0) {
            if ((s_value.indexOf(".") + 2) < s_value.length()) {
                temp = s_value.substring(0, s_value.indexOf(".") + 3);
            } else {
                temp = s_value;
            }
        }
        return temp;
    }

    /**
     * Rounds to two decimals rather than cutting, e.g. 3.14159 gives "3.14" and 2.5 gives "2.50".
     * The decimal separator follows the default locale because no Locale is passed.
     */
    public static String StringConversion(double s_value) {
        return String.format("%.2f", s_value);
    }

    /**
     * Offers the PDF types stored in the local list, lets the user pick one, then requests the PDF
     * for quotation_id from the login URL and passes the result to DownloadQuotationFileAsync. The
     * dialog is not shown at all when the type list is empty, or when overlay permission is
     * missing on API 23+, so the user has to start again after granting it.
     */
    public static void getQuotationPDF(Activity activity, String quotation_id) {
        QuotationPDF quotationPDF = QuotationPDF.getInstance(activity);
        DBDynamicForm myDBHelper = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
        String login_url = myPreference.getData("LOGIN_URL");
        try {
            // The LinkedHashMap keeps insertion order, so its labels line up with the dialog items
            // and the first entry is the default choice.
            LinkedHashMap<String, String> quote_types = myDBHelper.getDomListValueKey("quotation_pdf_type");
            String[] items = quote_types.keySet().toArray(new String[0]);
            // A one-element array lets the click lambdas change the chosen value, since a captured
            // local variable must be effectively final.
            String[] quote_type = new String[1];

            if (items.length > 0) {
                // Preselects the first type to match the checked index 0 below, so Download works
                // even if the user never taps an item.
                quote_type[0] = quote_types.get(items[0]);
                AlertDialog.Builder banner = new AlertDialog.Builder(activity);
                banner.setTitle("Choose Option for Downloading PDF");
                banner.setIcon(R.mipmap.ic_launcher);
                banner.setSingleChoiceItems(items, 0, (dialogInterface, i) -> quote_type[0] = quote_types.get(items[i]));
                banner.setPositiveButton("Download", (dialogInterface, i) -> {
                    // Each branch below dismisses this progress dialog: the error callback, every
                    // response branch and the missing-type branch.
                    AlertDialogCustom.showProgressDialog(activity, "Downloading ...", false);
                    if (quote_type[0] != null && !quote_type[0].equals("")) {
                        quotationPDF.getQuotationPDF(login_url, quotation_id, quote_type[0], new QuotationPDF.VolleyResponseListener() {
                            @Override
                            public void onError(String message) {
                                AlertDialogCustom.dismissDialog(activity);
                                Utils.showAlertDialog(activity, "", message, "MESSAGE_ERROR_TYPE");
                            }

                            @Override
                            public void onResponse(String response) {
                                String filename = "";
                                String fileBinary = "";
                                if (response != null && !response.isEmpty()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The "data" value is read as text and parsed again as its
                                        // own JSON object.
                                        String data = jsonObject.getString("data");
                                        JSONObject ObjData = new JSONObject(data);
                                        // The extension defaults to ".pdf" and is prefixed with
                                        // quotation_name. Example: quotation_name "Q-101" with no
                                        // extension gives "Q-101.pdf". fileBinary briefly holds
                                        // the name here before it is reassigned to the file
                                        // content.
                                        if (ObjData.has("extension")) {
                                            filename = ObjData.getString("extension");
                                        } else {
                                            filename = ".pdf";
                                        }
                                        if (ObjData.has("quotation_name")) {
                                            fileBinary = ObjData.getString("quotation_name");
                                            filename = fileBinary + filename;
                                        } else {
                                            // Without quotation_name the filename becomes "", so
                                            // the check below reports "No Attachment Found" even
                                            // if content is present.
                                            filename = "";
                                        }

                                        if (ObjData.has("quotation_pdf")) {
                                            fileBinary = ObjData.getString("quotation_pdf");
                                        } else {
                                            fileBinary = "";
                                        }
                                        if (filename != null && !filename.equals("") && fileBinary != null && !fileBinary.equals("")) {
                                            // Arguments are passed in the order doInBackground
                                            // reads them: index 0 is the file name and index 1 is
                                            // the content.
                                            new DownloadQuotationFileAsync(activity).execute(filename, fileBinary);
                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, "No Attachment Found");
                                        }
                                        // The progress dialog closes once the task has been handed
                                        // off. onPostExecute calls dismissDialog again when the
                                        // file is written.
                                        AlertDialogCustom.dismissDialog(activity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AlertDialogCustom.dismissDialog(activity);
                                        Utils.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                    }
                                } else {
                                    Utils.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            }
                        });
                    } else {
                        AlertDialogCustom.dismissDialog(activity);
                        ToastMsgCustom.ShowErrorMsg(activity, "Quote Pdf Downloading Type not Found...");
                    }
                    // The choice dialog closes after Download in every case, whether or not a
                    // request was sent.
                    dialogInterface.dismiss();
                });
                banner.setNegativeButton(activity.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());

                // Overlay permission is needed before the dialog is shown
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the permission, a warning with a Settings button opens the
                    // overlay-permission screen for this package instead of showing the choice
                    // dialog.
                    if (!Utils.checkDrawOverlayPermission(activity)) {
                        AlertDialogCustom.showWarningDialog(activity, "Settings", "Cancel", "Warning", "Display Overlay Permission is required to receive Call Directing Menu.", false, new AlertDialogCustom.VolleyResponseListener() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(activity);
                                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                activity.startActivity(myIntent);
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(activity);
                            }
                        });
                    } else if (!activity.isDestroyed()) {
                        banner.show();
                    }
                } else if (!activity.isDestroyed()) {
                    banner.show();
                }
            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Quote Pdf Downloading Type not Found...");
            }
        } catch (Exception e) {
            Utils.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
        }

    }

    /**
     * Writes the downloaded content to storage and then opens the sharing menu. It must be started
     * with execute(filename, content). doInBackground stores file and uri in fields so that
     * onPostExecute can pass them to ShowFileSharingMenu.
     */
    public static class DownloadQuotationFileAsync extends AsyncTaskCoroutine<String, String, String> {
        final Activity activity;
        File file;
        Uri uri;
        String fileBinary, filename;

        public DownloadQuotationFileAsync(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(String... strings) {
            filename = strings[0];
            fileBinary = strings[1];
            // The file is created in a "Quotation" folder through the storage helper, which
            // receives the name and the content string.
            file = new AndroidDataStorage().getInstance(activity).createFolderAndFile(activity, "Quotation", filename, fileBinary);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, "com.valneza.enjaycrm.activity.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            // The message returned here is what onPostExecute shows as the success toast.
            return "Attachment Downloaded Successfully..";
        }

        @Override
        public void onPostExecute(String result) {
            // Closes any progress dialog still open from the request before the result is
            // reported.
            AlertDialogCustom.dismissDialog(activity);
            if (result != null && !result.isEmpty()) {
                ToastMsgCustom.ShowSuccessMsg(activity, result);
                ShowFileSharingMenu(activity, uri, file);
            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Quotation Downloading Failed...");
            }
        }
    }

    /**
     * Returns the field names requested for a module. A null or unknown module name gives an empty
     * list. A new list is built on each call, so callers may change it.
     */
    public static ArrayList<String> GetSelectedFields(String ModuleName) {
        if (ModuleName == null) ModuleName = "";
        ArrayList<String> SelectedFields = new ArrayList<>();
        switch (ModuleName) {
            case "ProductMaster":
                SelectedFields.add("id");
                SelectedFields.add("name");
                SelectedFields.add("product_code");
                SelectedFields.add("category");
                SelectedFields.add("manufacturer");
                SelectedFields.add("part_number");
                SelectedFields.add("sub_category");
                SelectedFields.add("terms_and_conditions");
                SelectedFields.add("subscription_based");
                SelectedFields.add("unit_price");
                SelectedFields.add("taxes");
                SelectedFields.add("taxable");
                SelectedFields.add("unit_of_measurement");
                SelectedFields.add("description");
                SelectedFields.add("hsn_sac");
                SelectedFields.add("barcode");
                SelectedFields.add("type");
                SelectedFields.add("product_extra_1");
                SelectedFields.add("product_extra_2");
                break;
            case "PriceBook":
                SelectedFields.add("updated_at");
                SelectedFields.add("created_at");
                SelectedFields.add("description");
                SelectedFields.add("id");
                SelectedFields.add("assigned_user_id");
                SelectedFields.add("name");
                SelectedFields.add("status");
                SelectedFields.add("discount_on");
                SelectedFields.add("pricing_model");
                SelectedFields.add("price_range");
                break;
            case "ProductGroupMaster":
                SelectedFields.add("id");
                SelectedFields.add("name");
                break;
            default:
                SelectedFields = new ArrayList<>();
                break;
        }
        return SelectedFields;
    }

    /**
     * Selects the first item whose toString equals myString and stops there. With no match the
     * selection is unchanged. A null myString throws NullPointerException from equals.
     */
    public static void setSpinnerValue(SearchableSpinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (myString.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Same matching rule as the SearchableSpinner overload, for a plain Spinner.
     */
    public static void setSpinnerValue(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (myString.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Builds one single-entry map per key, in the order keys() returns them. Example:
     * {"a":1,"b":2} gives [{a=1}, {b=2}]. Values stay as org.json objects, so nested objects
     * remain JSONObject and JSON null stays JSONObject.NULL.
     */
    public static ArrayList<HashMap<String, Object>> GetArrayListOfMap(JSONObject obj) {
        ArrayList<HashMap<String, Object>> lineItems = new ArrayList<>();
        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            // A new map is made for each key, so every list element holds exactly one pair.
            HashMap<String, Object> lineitem = new HashMap<>();
            String key = iter.next();
            try {
                Object value = obj.get(key);
                lineitem.put(key, value);
                lineItems.add(lineitem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lineItems;
    }

    /**
     * Returns a random version-4 UUID in its standard 36-character hyphenated text form.
     */
    public static String generateRandom() {
        UUID uuid = UUID.randomUUID();
        String randomUUIDString = uuid.toString();
        return randomUUIDString;
    }

    /**
     * True only for an exact, case-sensitive match with one of the five listed keys. A null key
     * gives false, because ArrayList.contains matches null only against null elements.
     */
    public static boolean IfFieldsContains(String c_key) {
        boolean fields = false;
        ArrayList<String> ignore = new ArrayList<>();
        ignore.add("opportunity_id");
        ignore.add("billing_contact");
        ignore.add("shipping_contact");
        ignore.add("account_id");
        ignore.add("shipping_account");
        if (ignore.contains(c_key)) {
            fields = true;
        }
        return fields;
    }

    /**
     * Shows a non-cancelable menu for the written file, so it closes only through the close icon
     * or one of the actions, and each action dismisses it first. The same overlay-permission gate
     * as the PDF dialog decides whether the menu appears. The click listeners are set after
     * show(), which still works because taps arrive later on the UI thread.
     */
    public static void ShowFileSharingMenu(Activity activity, Uri uri, File file) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.quotation_share_menu, null, false);
        TextView previewText = customView.findViewById(R.id.txtPreview);
        TextView shareText = customView.findViewById(R.id.txtShare);
        TextView shareFromApp = customView.findViewById(R.id.txtshareFromApp);
        IconicsTextView close = customView.findViewById(R.id.txt_close);
        DBDynamicForm myDbhelper = DBDynamicForm.getInstance(activity);
        // The share-in-app option is made visible only when the local database has an Email module
        // name. Otherwise the visibility set in the layout applies.
        String module_name = myDbhelper.getModuleName("Email", "module_name", "module_name");
        if (module_name != null && !module_name.equals("")) {
            shareFromApp.setVisibility(View.VISIBLE);
        }
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_rounded);
        dialogBuilder.setView(customView).setCancelable(false);
        androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Utils.checkDrawOverlayPermission(activity)) {
                AlertDialogCustom.showWarningDialog(activity, "Settings", "Cancel", "Warning", "Display Overlay Permission is required to receive Call Directing Menu.", false, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        AlertDialogCustom.dismissDialog(activity);
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(myIntent);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(activity);
                    }
                });
            } else if (!activity.isDestroyed()) {
                alertDialog.show();
            }
        } else if (!activity.isDestroyed()) {
            alertDialog.show();
        }
        close.setOnClickListener((v) -> alertDialog.dismiss());
        previewText.setOnClickListener((v) -> {
            alertDialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The preview always uses the PDF MIME type, whatever extension the server sent.
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the viewer open the content URI built by the FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent open = Intent.createChooser(intent, "Open With");
            try {
                activity.startActivity(open);
            } catch (ActivityNotFoundException e) {
                // Shown when no installed app can handle the view intent.
                ToastMsgCustom.ShowErrorMsg(activity, R.string.pdf_viewer_not_found);
            }
        });
        shareFromApp.setOnClickListener((v) -> {
            alertDialog.dismiss();
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The MIME type is guessed from the file name's extension.
            emailIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Limiting the intent to this app's own package sends the file to this app's own
            // ACTION_SEND handler rather than to other apps.
            emailIntent.setPackage(activity.getPackageName());
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            activity.startActivity(emailIntent);
        });
        // Lets the user pick any app that accepts ACTION_SEND for this type, through the system
        // chooser.
        shareText.setOnClickListener((v) -> {
            alertDialog.dismiss();
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType(URLConnection.guessContentTypeFromName(file.getName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            activity.startActivity(Intent.createChooser(intent, "Share File"));
        });
    }
}
