/*
 * Robolectric tests of the quotation screens: create and edit forms, totals, the product editor,
 * attachments, and PDF and ledger downloads. Each test gets its own `CrmServer` and home screen in
 * `start`, and the server is stopped in `stop`. Every screen is built by hand with
 * `Robolectric.buildActivity` from the intent the previous screen started, fetched with `next`.
 * Form fields are found by their field name with `named`, and loads are awaited with `idleUntil`.
 * Outcomes are checked on screen, in the record read back from the server with `record`, and in
 * files found under the app's external files directory.
 */
package com.valneza.enjaycrm.quotation;

import static com.valneza.enjaycrm.SalesScreens.named;
import static com.valneza.enjaycrm.SalesScreens.next;
import static com.valneza.enjaycrm.SalesScreens.record;
import static com.valneza.enjaycrm.TestSession.app;
import static com.valneza.enjaycrm.TestSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.google.gson.JsonParser;
import com.valneza.enjaycrm.CustomAlerts.CusomAlertsP;
import com.valneza.enjaycrm.SalesScreens;
import com.valneza.enjaycrm.TestSession;
import com.valneza.enjaycrm.activity.others.RecordsListActivity;
import com.valneza.enjaycrm.adapter.ListAdapter;
import com.valneza.enjaycrm.activity.MainActivity;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.settings.SyncSettingActivity;
import com.valneza.enjaycrm.fragment.ModuleListFragment;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.valneza.enjaycrm.activity.details.ContactDetailActivity;
import com.valneza.enjaycrm.activity.details.DynamicDetailsActivity;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Quotation 95 of the stand-in (two lines: ERP Licence 5 x 50000 less 10 %, Support Plan optional) from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class QuotationTest {

    private CrmServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; everything else uses `server.baseUrl()`.
        server = CrmServer.start(0);
        main = SalesScreens.home(server.baseUrl());
        TestSession.forgetFileProviderRoots();
    }

    @After
    public void stop() {
        // Stops the per-test server so the next test's `start` begins from a new one.
        server.stop();
    }

    private DynamicDetailsActivity detail() {
        // The detail screen reads the record to show from the "record_id" and "module_name"
        // extras; record 95 of module Quotation is the one every edit test uses.
        Intent open = new Intent(app(), DynamicDetailsActivity.class).putExtra("record_id", "95").putExtra("module_name", "Quotation");
        // `setup()` takes the activity through create, start and resume so its views exist before
        // the test touches them.
        return Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
    }

    /** The detail screen's pencil opens the edit form loaded with the record and its line items. */
    private QuotationMainActivity edit() {
        DynamicDetailsActivity detail = detail();
        // The tap only records an intent; `next` retrieves it and the edit form is built from it
        // below.
        detail.findViewById(R.id.buttonSave).performClick();
        Intent edit = next(detail, QuotationMainActivity.class);
        assertEquals("EDIT_RECORD", edit.getStringExtra("CREATE_TYPE"));
        QuotationMainActivity form = Robolectric.buildActivity(QuotationMainActivity.class, edit).setup().get();
        // Both the name and a non-empty line total are awaited, so the returned form shows the
        // record's fields and its line items. `named` returns null until the field's view has been
        // created, hence the null checks.
        idleUntil("record loaded", () -> named(form, EditText.class, "name") != null
                && "Acme ERP quote".equals(named(form, EditText.class, "name").getText().toString())
                && named(form, TextView.class, "line_total") != null && !named(form, TextView.class, "line_total").getText().toString().isEmpty());
        return form;
    }

    @Test
    public void editFromDetailSavesTheQuotationWithItsLineItems() throws Exception {
        QuotationMainActivity form = edit();
        named(form, EditText.class, "name").setText("Acme ERP quote v2");
        form.findViewById(R.id.buttonSave).performClick();
        // The form starts the detail screen only once the save has gone through, so a non-null
        // intent marks the end of the save.
        idleUntil("saved", () -> next(form, DynamicDetailsActivity.class) != null);
        Map<String, String> saved = record(server.baseUrl(), "Quotation", "95");
        assertEquals("Acme ERP quote v2", saved.get("name"));
        String lineItem = saved.get("line_item");
        // `line_item` is stored as a JSON string, so product names appear quoted inside it.
        assertTrue(lineItem, lineItem.contains("\"ERP Licence\"") && lineItem.contains("\"Support Plan\""));
        assertTrue("margins are kept with each line", lineItem.contains("margin_percentage"));
    }

    /**
     * Quotations → create: Acme Ltd, 3 x 50000 less 10 %, "Add more" 2 x 12000, GST 18 % over all, Freight 500 and
     * -0.50 come to 188209.50 on the form, in the stored record, on the detail and in the PDF.
     */
    @Test
    public void quotationMadeFromTheListComesToItsGrandTotalEverywhere() throws Exception {
        // Settings → Sync → quotation requirements: the sync service stores the taxes.
        SalesScreens.drawer(main, "Settings");
        // The settings fragment is laid out after the drawer tap, so its sync row is polled for.
        idleUntil("settings", () -> main.findViewById(R.id.rl_sync) != null);
        main.findViewById(R.id.rl_sync).performClick();
        SyncSettingActivity sync = Robolectric.buildActivity(SyncSettingActivity.class, next(main, SyncSettingActivity.class)).setup().get();
        sync.findViewById(R.id.quotation_requirements_sync_card).performClick();
        // The sync card only queues a service intent. The test builds `DBService` from that intent
        // and delivers one start command itself, with flags 0 and start id 1.
        Robolectric.buildService(DBService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // Moves the main looper's clock on by 17 seconds, running any work the service posted with
        // a delay inside that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        // Tax "GST 18%" must be stored locally before the form is built, or the overall tax dialog
        // would not offer it.
        idleUntil("taxes stored", () -> DBHandler.getInstance(app()).getTaxList().containsKey("GST 18%"));

        QuotationMainActivity form = create();
        named(form, EditText.class, "name").setText("Acme rollout");
        named(form, EditText.class, "account_id").performClick();
        SalesScreens.pick(form, "Acme Ltd");
        // The second entry of `tax_apply_on` is chosen before any line is added.
        named(form, Spinner.class, "tax_apply_on").setSelection(1);
        form.findViewById(R.id.line_product).performClick();
        named(form, TextView.class, "addProduct_1").performClick();
        QuotationProductActivity product = Robolectric.buildActivity(QuotationProductActivity.class, next(form, QuotationProductActivity.class)).setup().get();
        // The running products total stays hidden while the editor holds no added line.
        assertEquals("no products total before a product is added", View.GONE, product.findViewById(R.id.lv_ProductsTotal).getVisibility());
        product.findViewById(R.id.txt_product_name).performClick();
        android.app.Activity products = SalesScreens.pick(product, "ERP Licence");
        assertEquals("Product List", ((androidx.appcompat.widget.Toolbar) products.findViewById(R.id.toolbar)).getTitle().toString());
        ((EditText) product.findViewById(R.id.edit_quantity)).setText("3");
        ((RadioButton) product.findViewById(R.id.radioPer)).setChecked(true);
        ((EditText) product.findViewById(R.id.edit_discount)).setText("10");
        // 3 x 50000 = 150000, less 10 % (15000) = 135000.00.
        assertEquals("135000.00", text(product, R.id.txt_grandtotal));
        product.findViewById(R.id.lv_AddProduct).performClick();
        // After the first line is added the products total is shown.
        assertEquals(View.VISIBLE, product.findViewById(R.id.lv_ProductsTotal).getVisibility());
        product.findViewById(R.id.txt_product_name).performClick();
        SalesScreens.pick(product, "Support Plan");
        ((EditText) product.findViewById(R.id.edit_quantity)).setText("2");
        // 2 x 12000 = 24000.00 for the second line.
        assertEquals("no discount typed for the second line", "24000.00", text(product, R.id.txt_grandtotal));
        product.findViewById(R.id.buttonSave).performClick();
        form.findViewById(R.id.lv_Overall_Tax).performClick();
        Spinner gst = ShadowDialog.getLatestDialog().findViewById(R.id.sp_Type);
        // The spinner is matched by item text, not by position, since the position of "GST 18%"
        // depends on the taxes synced.
        for (int i = 0; i < gst.getCount(); i++) if ("GST 18%".equals(gst.getItemAtPosition(i))) gst.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle(); // the spinner reports its pick when it is laid out, as on a device
        ShadowDialog.getLatestDialog().dismiss();
        form.findViewById(R.id.lv_charges).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_charges_amt)).setText("500");
        ShadowDialog.getLatestDialog().dismiss();
        named(form, EditText.class, "adjustment").setText("-0.50");
        // The expected figure works out as (135000 + 24000 + 500) x 1.18 = 188210.00, then -0.50 =
        // 188209.50.
        idleUntil("grand total", () -> "188209.50".equals(named(form, TextView.class, "grand_total").getText().toString()));

        form.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved", () -> next(form, DynamicDetailsActivity.class) != null);
        Intent shown = next(form, DynamicDetailsActivity.class);
        Map<String, String> saved = record(server.baseUrl(), "Quotation", shown.getStringExtra("record_id"));
        assertEquals("188209.50", saved.get("grand_total"));
        // The account is stored by its id, 20, not by the name picked.
        assertEquals("20", saved.get("account_id"));
        ShadowSettings.setCanDrawOverlays(true);
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, shown).setup().get();
        // The detail shows the account by name and the total with the rupee sign and grouping
        // separators, unlike the plain figure stored.
        idleUntil("detail", () -> SalesScreens.describe(detail).contains("account_id=Acme Ltd") && SalesScreens.describe(detail).contains("grand_total=₹ 188,209.50"));
        String text = pdf(detail, "Acme rollout.pdf");
        assertTrue(text, text.contains("Customer: Acme Ltd") && text.contains("Total: 188209.50"));
    }

    /**
     * A product group picked into a group brings its products at their unit prices; a price book
     * can be picked, and after a save it is shown by name on the edit form and a second save keeps it.
     */
    @Test
    public void productGroupAndPriceBookPickersFillTheLineItems() throws Exception {
        QuotationMainActivity form = create();
        named(form, EditText.class, "name").setText("Acme price book");
        named(form, EditText.class, "account_id").performClick();
        SalesScreens.pick(form, "Acme Ltd");
        form.findViewById(R.id.line_product).performClick();
        named(form, TextView.class, "addGrpProduct_1").performClick();
        SalesScreens.pick(form, "ERP Bundle");
        // The "ERP Bundle" group brings lines totalling 62000.00 at their unit prices.
        idleUntil("group products", () -> "62000.00".equals(named(form, TextView.class, "line_total").getText().toString()));
        named(form, EditText.class, "price_book_name").performClick();
        SalesScreens.pick(form, "Standard prices");
        assertEquals("Standard prices", named(form, EditText.class, "price_book_name").getText().toString());
        form.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved", () -> next(form, DynamicDetailsActivity.class) != null);
        Intent shown = next(form, DynamicDetailsActivity.class);
        String id = shown.getStringExtra("record_id");
        // The saved summary holds the price book's id, 93, while the form showed its name.
        assertEquals("93", priceBook(id));

        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, shown).setup().get();
        detail.findViewById(R.id.buttonSave).performClick();
        // The edit form is opened again from the saved record's detail to check that the id is
        // turned back into the name.
        QuotationMainActivity again = Robolectric.buildActivity(QuotationMainActivity.class, next(detail, QuotationMainActivity.class)).setup().get();
        idleUntil("price book shown", () -> named(again, EditText.class, "price_book_name") != null
                && "Standard prices".equals(named(again, EditText.class, "price_book_name").getText().toString()));
        again.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved again", () -> next(again, DynamicDetailsActivity.class) != null);
        // The second save must keep id 93 rather than overwrite it with the displayed name.
        assertEquals("93", priceBook(id));
    }

    /** The price book id kept in the stored line items' summary. */
    private String priceBook(String id) throws Exception {
        // Reads the line items back from the server as a JSON string, parses it, and returns
        // `summary.price_book_name`.
        String lineItem = record(server.baseUrl(), "Quotation", id).get("line_item");
        return JsonParser.parseString(lineItem).getAsJsonObject().getAsJsonObject("summary").get("price_book_name").getAsString();
    }

    /** Discount "Over All": the type "%" picked in its dialog and a rate of 10 take 6200 off the 62000 bundle, and both are saved. */
    @Test
    public void overAllDiscountOfARateComesOffTheTotalAndIsSaved() throws Exception {
        QuotationMainActivity form = create();
        named(form, EditText.class, "name").setText("Acme bundle");
        named(form, EditText.class, "account_id").performClick();
        SalesScreens.pick(form, "Acme Ltd");
        named(form, Spinner.class, "tax_apply_on").setSelection(1);
        // The second entry of `discount_apply_on` is what lets the overall discount dialog apply
        // to the whole quotation.
        named(form, Spinner.class, "discount_apply_on").setSelection(1);
        form.findViewById(R.id.line_product).performClick();
        named(form, TextView.class, "addGrpProduct_1").performClick();
        SalesScreens.pick(form, "ERP Bundle");
        idleUntil("group products", () -> "62000.00".equals(named(form, TextView.class, "line_total").getText().toString()));
        form.findViewById(R.id.lv_Overall_Discount).performClick();
        Spinner type = ShadowDialog.getLatestDialog().findViewById(R.id.sp_DiscountType);
        for (int i = 0; i < type.getCount(); i++) if ("%".equals(type.getItemAtPosition(i))) type.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle(); // the spinner reports its pick when it is laid out, as on a device
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dicountRate)).setText("10");
        ShadowDialog.getLatestDialog().dismiss();
        // 62000 less 10 % (6200) = 55800.00.
        idleUntil("grand total", () -> "55800.00".equals(named(form, TextView.class, "grand_total").getText().toString()));

        form.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved", () -> next(form, DynamicDetailsActivity.class) != null);
        Map<String, String> saved = record(server.baseUrl(), "Quotation", next(form, DynamicDetailsActivity.class).getStringExtra("record_id"));
        assertEquals("55800.00", saved.get("grand_total"));
        JsonObject summary = JsonParser.parseString(saved.get("line_item")).getAsJsonObject().getAsJsonObject("summary");
        // The "%" picked in the dialog is stored as "Percentage", next to the rate "10".
        assertEquals("Percentage", summary.get("discount_type").getAsString());
        assertEquals("10", summary.get("discount_rate").getAsString());
        assertEquals("1", summary.get("currency").getAsString());
    }

    /** Files picked for the attachments that are all over the size limit are named as not attached, and the attaching dialog goes. */
    @Test
    public void filesAllOverTheSizeLimitCloseTheAttachingDialog() throws Exception {
        QuotationMainActivity form = edit();
        File big = new File(app().getExternalFilesDir(null), "site survey.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // Setting the length makes a 26,000,000-byte file without writing its contents, enough
            // to exceed the attachment size limit.
            f.setLength(26_000_000);
        }
        Intent picked = new Intent();
        // The authority string must match the app's declared `FileProvider`, or `getUriForFile`
        // throws.
        picked.setClipData(ClipData.newRawUri("files", FileProvider.getUriForFile(app(), "com.valneza.enjaycrm.activity.provider", big)));
        // the chooser's result as the form hands it to its basic tab
        form.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BasicDetailsFragment).findFirst().get()
                .onActivityResult(Constant.PICK_FILE_REQUEST, Activity.RESULT_OK, picked);
        // The "not attached" message is an `AlertDialog`, so the latest dialog becoming one marks
        // the end of the size check.
        idleUntil("not attached shown", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // `reduce` keeps the last `CusomAlertsP` shown, which is the attaching dialog. `get()`
        // throws if no such dialog was ever shown.
        Dialog attaching = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CusomAlertsP).reduce((a, b) -> b).get();
        assertFalse(attaching.isShowing());
    }

    /** Quotations from the drawer, then the list's create entry. */
    private QuotationMainActivity create() {
        SalesScreens.drawer(main, "Quotations");
        // The module list must be in the main frame before its create option can be selected.
        idleUntil("quotations listed", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ModuleListFragment);
        // Selecting the list fragment's create option directly stands in for the toolbar tap.
        main.getSupportFragmentManager().findFragmentById(R.id.frame).onOptionsItemSelected(new RoboMenuItem(R.id.create_account));
        QuotationMainActivity form = Robolectric.buildActivity(QuotationMainActivity.class, next(main, QuotationMainActivity.class)).setup().get();
        // The form's fields are built after `setup()`, so the account field and tax spinner are
        // awaited.
        idleUntil("form built", () -> named(form, EditText.class, "account_id") != null && named(form, Spinner.class, "tax_apply_on") != null);
        return form;
    }

    @Test
    public void totalsLeaveOutOptionalLinesAndSubtractLineDiscounts() {
        QuotationMainActivity form = edit();
        // 5 x 50000 = 250000.00 before discounts; the optional Support Plan line is expected not
        // to count.
        assertEquals("250000.00", named(form, TextView.class, "group_sub_total").getText().toString());
        // 10 % of 250000 = 25000.00 in line discounts, leaving 225000.00.
        assertEquals("25000.00", named(form, TextView.class, "discount_total").getText().toString());
        assertEquals("225000.00", named(form, TextView.class, "line_total").getText().toString());
    }

    @Test
    public void productEditorTakesTheDiscountOffTheLineAndOptionalZeroesIt() {
        QuotationMainActivity form = edit();
        // The line is built by hand and handed over in the intent, as the row's edit icon does.
        LineItems line = new LineItems();
        line.setProductGroupID("1");
        line.setProductMasterID("90");
        line.setName("ERP Licence");
        line.setUnitPrice("200");
        line.setQuantity("3");
        line.setOptional(false);
        // The row's edit icon opens the product editor with the line and its position.
        Intent open = new Intent(form, QuotationProductActivity.class).putExtra("product_details", line).putExtra("position", 0);
        QuotationProductActivity product = Robolectric.buildActivity(QuotationProductActivity.class, open).setup().get();
        ((RadioButton) product.findViewById(R.id.radioAmnt)).setChecked(true);
        ((EditText) product.findViewById(R.id.edit_discount)).setText("10");
        // 200 x 3 = 600.00. An amount discount of 10 comes off the line once, giving 590.00.
        assertEquals("600.00", text(product, R.id.txt_PriceBook_subtotal));
        assertEquals("590.00", text(product, R.id.txt_TotalAfterDiscount));
        assertEquals("590.00", text(product, R.id.txt_grandtotal));
        ((CheckBox) product.findViewById(R.id.CheckBox_Optional)).setChecked(true);
        // Marking the line optional drops its grand total to zero, shown as "00.0".
        assertEquals("00.0", text(product, R.id.txt_grandtotal));
    }

    /** A margin typed in the product editor (row's edit icon) is worked out there and saved with the line. */
    @Test
    public void typedMarginIsWorkedOutAndSavedWithTheLine() throws Exception {
        QuotationMainActivity form = edit();
        // The first `img_edit` view on the form belongs to the first line row.
        SalesScreens.views(form).stream().filter(v -> v.getId() == R.id.img_edit).findFirst().get().performClick();
        QuotationProductActivity product = Robolectric.buildActivity(QuotationProductActivity.class, next(form, QuotationProductActivity.class)).setup().get();
        EditText margin = product.findViewById(R.id.edit_margin_percentage);
        // Robolectric keeps the activity's focused view itself: the user taps into the margin field.
        shadowOf(product).setCurrentFocus(margin);
        margin.setText("10");
        // 10 % on the 50000 unit price gives a margin price of 55000.00 and 5000.00 shown as the
        // total margin.
        assertEquals("55000.00", ((EditText) product.findViewById(R.id.edit_margin_price)).getText().toString());
        assertEquals("5000.00", text(product, R.id.txt_totaltpMargin));
        product.findViewById(R.id.buttonSave).performClick();
        // Saving in the editor closes it and hands the changed line back to the form.
        assertTrue(product.isFinishing());
        form.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved", () -> next(form, DynamicDetailsActivity.class) != null);
        String lineItem = record(server.baseUrl(), "Quotation", "95").get("line_item");
        // The margin fields, and `total_tp` 250000.00 (5 x 50000), are all expected inside the
        // stored line JSON.
        assertTrue(lineItem, lineItem.contains("\"margin_percentage\":\"10\"") && lineItem.contains("\"margin_price\":\"55000.00\"")
                && lineItem.contains("\"total_margin\":\"5000.00\"") && lineItem.contains("\"total_tp\":\"250000.00\""));
    }

    /** Product info (row's edit icon, then the info icon): two categories picked and Cancel leave the line without one. */
    @Test
    public void cancelInProductInfoDiscardsTheCategoriesPicked() throws Exception {
        QuotationMainActivity form = edit();
        SalesScreens.views(form).stream().filter(v -> v.getId() == R.id.img_edit).findFirst().get().performClick();
        QuotationProductActivity product = Robolectric.buildActivity(QuotationProductActivity.class, next(form, QuotationProductActivity.class)).setup().get();
        product.findViewById(R.id.ProductInfo).performClick();
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        Spinner category = info.findViewById(R.id.sp_Category);
        // Two categories are picked in turn, with the looper idled after each so each pick is
        // reported before the next.
        for (String pick : new String[]{"Support", "Training"}) {
            for (int i = 0; i < category.getCount(); i++) if (pick.equals(category.getItemAtPosition(i))) category.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle(); // the spinner reports its pick when it is laid out, as on a device
        }
        info.findViewById(R.id.btnCancel).performClick();
        product.findViewById(R.id.buttonSave).performClick();
        form.findViewById(R.id.buttonSave).performClick();
        idleUntil("saved", () -> next(form, DynamicDetailsActivity.class) != null);
        String lineItem = record(server.baseUrl(), "Quotation", "95").get("line_item");
        // The first line is at `items[0].GroupItem[0]` in the stored JSON.
        JsonObject line = JsonParser.parseString(lineItem).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("GroupItem").get(0).getAsJsonObject();
        // Cancel leaves the category empty, so neither pick reached the line.
        assertEquals("", line.get("category").getAsString());
    }

    /** An opportunity's Products panel: "select" lists the products, and a tapped one becomes a line of the opportunity (add-lineitem). */
    @Test
    public void productPickedFromTheRelatedListBecomesALineOfTheOpportunity() throws Exception {
        Intent open = new Intent(app(), DynamicDetailsActivity.class).putExtra("record_id", "60").putExtra("module_name", "Opportunity");
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        // The wait ends once no dialog is showing, which the test takes as the record having
        // loaded.
        idleUntil("record loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ((SlidingUpPanelLayout) detail.findViewById(R.id.sliding_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        ListView panels = detail.findViewById(R.id.subPanel);
        // A one-element array lets the polling lambda hand the found row back out.
        View[] row = new View[1];
        idleUntil("Products panel", () -> {
            for (int i = 0; panels.getAdapter() != null && i < panels.getAdapter().getCount(); i++) {
                View v = panels.getAdapter().getView(i, null, panels);
                // A panel row is matched by its first text starting with "Products".
                if (TestSession.texts(v).get(0).startsWith("Products")) row[0] = v;
            }
            return row[0] != null;
        });
        // The panel's select button opens the product list, built below from the intent it
        // started.
        row[0].findViewById(R.id.selectButtonSubpanel).performClick();
        RecordsListActivity products = Robolectric.buildActivity(RecordsListActivity.class, next(detail, RecordsListActivity.class)).setup().get();
        ListView list = products.findViewById(R.id.listview_modules);
        // Exactly two products are expected in the list.
        idleUntil("products listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The list order is not assumed; the index whose item is named "Support Plan" is chosen.
        int at = "Support Plan".equals(String.valueOf(((ListAdapter) list.getAdapter()).getList().get(0).get("name"))) ? 0 : 1;
        list.getAdapter().getView(at, null, list).findViewById(R.id.header_subheader_ll).performClick();
        // Tapping a product adds the line and closes the list.
        idleUntil("list closed", products::isFinishing);
        // The opportunity's related line items are fetched straight from the server rather than
        // from the screen.
        JsonObject lines = SalesScreens.post(server.baseUrl(), "getentry-detail", JsonParser.parseString("{\"rest_data\":{\"action\":\"show\",\"module_name\":\"Opportunity\",\"id\":\"60\","
                + "\"select_fields\":[],\"select_relate_fields\":[{\"name\":\"opportunity_lineitems\",\"value\":[\"name\",\"total_amount\"]}]}}").getAsJsonObject());
        // The product's name and its 12000.00 total must appear among the opportunity's line
        // items.
        assertTrue(lines.toString(), lines.toString().contains("Support Plan") && lines.toString().contains("12000.00"));
    }

    @Test
    public void pdfIconDownloadsTheQuotationPdfMadeByTheServer() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        String text = pdf(detail(), "Acme ERP quote.pdf");
        // The 225000.00 total matches the line total of record 95 on the edit form.
        assertTrue(text.contains("ERP Licence") && text.contains("Total: 225000.00"));
    }

    /** The detail's PDF icon, its format dialog, and the text of the file written. */
    private static String pdf(DynamicDetailsActivity detail, String name) throws Exception {
        // Taps the PDF icon and accepts the format dialog's positive choice. It then polls for a
        // file named `name` anywhere under the external files directory, waits for the share menu,
        // and returns the file's text. Reading it as ISO-8859-1 maps each byte to one char, so
        // text inside the PDF can be searched without decoding errors.
        detail.findViewById(R.id.PdfDownloadIconView).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File[] pdf = new File[1];
        idleUntil("PDF written", () -> (pdf[0] = find(app().getExternalFilesDir(null), name)) != null);
        // The share menu appearing, an AppCompat `AlertDialog`, marks the file as fully written
        // before it is read.
        idleUntil("share menu", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()));
        String text = new String(Files.readAllBytes(pdf[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        return text;
    }

    @Test
    public void ledgerEntryOfALinkedAccountDownloadsItsTallyLedger() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SalesScreens.drawer(main, "Accounts");
        SalesScreens.tapRow(main, "Acme Ltd");
        ContactDetailActivity account = Robolectric.buildActivity(ContactDetailActivity.class, next(main, ContactDetailActivity.class)).setup().get();
        // The entries are added when the record loads into an existing menu; refresh loads it again.
        account.onOptionsItemSelected(SalesScreens.toolbarMenu(account).findItem(R.id.refresh_record));
        MenuItem[] ledger = new MenuItem[1];
        // The ledger entry may sit in a submenu, and `item` searches those too.
        idleUntil("ledger entry in the menu", () -> (ledger[0] = item(SalesScreens.toolbarMenu(account), "Complete Ledger")) != null);
        account.onOptionsItemSelected(ledger[0]);
        File[] pdf = new File[1];
        // The file is named "Complete Ledger_" followed by the account name.
        idleUntil("ledger written", () -> (pdf[0] = find(app().getExternalFilesDir(null), "Complete Ledger_Acme Ltd.pdf")) != null);
        idleUntil("share menu", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()));
        String text = new String(Files.readAllBytes(pdf[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-") && text.contains("Acme ERP quote") && text.contains("Closing balance: 225000.00"));
    }

    /**
     * Depth-first search of a menu and its submenus for the first item whose title equals `title`.
     * It returns null for a null menu or when no item matches.
     */
    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem m = menu.getItem(i);
            if (title.contentEquals(String.valueOf(m.getTitle()))) return m;
            MenuItem inner = m.hasSubMenu() ? item(m.getSubMenu(), title) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Reads a `TextView`'s current text on the product editor.
     */
    private static String text(QuotationProductActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Recursive depth-first search for a file named `name` under `dir`. It returns null when `dir`
     * is null, cannot be listed, or holds no match.
     */
    private static File find(File dir, String name) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null)
            for (File f : files) {
                File hit = f.isDirectory() ? find(f, name) : f.getName().equals(name) ? f : null;
                if (hit != null) return hit;
            }
        return null;
    }
}
