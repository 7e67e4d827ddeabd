/*
 * Shows when each kind of CRM data was last synced and lets the user start a sync for layouts,
 * users, teams, tags, products, templates, quotation requirements or everything at once. Each tap
 * checks the network, shows a snackbar, then hands the work to SyncMobileLayouts or to
 * Utils.SyncDataInBackgroundServices with a sync key. The "Last sync" labels are rebuilt in
 * onResume from timestamps kept in MySharedPreference, and onResume is also called by the refresh
 * menu item and by the sync-time callback from Utils. A static progress menu item, created in
 * onCreateOptionsMenu, shows while DBService runs and can be hidden from outside through the
 * static stop().
 */
package com.valneza.enjaycrm.activity.settings;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.services.DBService;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.SyncMobileLayouts;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

public class SyncSettingActivity extends AppCompatActivity implements Utils.GetLatestDateTimeSync {
    private MySharedPreference myPreference;
    private LinearLayout layout_sync, users_sync, templates_sync, team_sync, tag_sync, product_sync, all_sync, quotation_requirements;
    private TextView users_sync_time, templates_sync_time, all_sync_time, layout_sync_time, quotation_requirements_sync_time,
            team_sync_time, product_sync_time, tag_sync_time;
    /**
     * Static so that stop() can reach the progress item without a reference to the activity; it
     * stays null until onCreateOptionsMenu has run, which is why every use checks it.
     */
    private static MenuItem refresh;
    /**
     * Bound to the main looper, so anything posted here touches views on the UI thread even when
     * stop() is called from a background thread.
     */
    private static final Handler UIHandler = new Handler(Looper.getMainLooper());

    private SyncMobileLayouts syncMobileLayouts;

    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * Hides the progress item from any thread; it does nothing if the menu has not been created
     * yet.
     */
    public static void stop() {
        if (refresh != null && UIHandler != null) {
            UIHandler.post(() -> runOnUI(() -> {
                try {
                    refresh.setVisible(false);
                } catch (Exception e) {
                    e.getMessage();
                }
            }));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.settings_sync);
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview when the
        // app-wide secure-screen preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        syncMobileLayouts = SyncMobileLayouts.getInstance(this);

        all_sync = findViewById(R.id.all_sync);
        layout_sync = findViewById(R.id.layout_sync);
        users_sync = findViewById(R.id.users_sync);
        templates_sync = findViewById(R.id.templates_sync);
        team_sync = findViewById(R.id.team_sync);
        tag_sync = findViewById(R.id.tag_sync);
        quotation_requirements = findViewById(R.id.quotation_requirements);
        users_sync_time = findViewById(R.id.users_sync_time);
        templates_sync_time = findViewById(R.id.templates_sync_time);
        all_sync_time = findViewById(R.id.all_sync_time);
        layout_sync_time = findViewById(R.id.layout_sync_time);
        quotation_requirements_sync_time = findViewById(R.id.quotation_requirements_sync_time);
        team_sync_time = findViewById(R.id.team_sync_time);
        product_sync = findViewById(R.id.product_sync);
        product_sync_time = findViewById(R.id.product_sync_time);
        tag_sync_time = findViewById(R.id.tag_sync_time);
        CardView quotationRequirementsSyncCard = findViewById(R.id.quotation_requirements_sync_card);
        CardView quotationTaxesSyncCard = findViewById(R.id.quotation_taxes_sync_card);
        CardView quotationGeneralTermsSyncCard = findViewById(R.id.quotation_general_terms_sync_card);
        CardView quotationPaymentTermsSyncCard = findViewById(R.id.quotation_payment_terms_sync_card);
        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        toolbar.setTitle("Sync");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        IconicsDrawable iconDrawable = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15);
        toolbar.setNavigationIcon(iconDrawable);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener((v -> onBackPressed()));

        // Registers this activity for sync-time changes; each change reaches
        // getSyncDateTimeChange, which refreshes the labels.
        Utils.SyncDateTimeChangeInterface(this);

        // Every sync card follows the same steps: check connectivity, show the notify snackbar,
        // which also rebuilds the progress item, start the sync, then reveal the progress item.
        // Without a network only the no-internet snackbar is shown.
        layout_sync.setOnClickListener((v) -> {
            if (Utility.isNetworkAvailable(this)) {
                CallSnackBar(layout_sync);
                // Stores a marker under "fromForNotification" before the layout sync starts.
                myPreference.saveData("fromForNotification", "showLayout");
                syncMobileLayouts.saveLayoutStructure("Setting1");
                if (refresh != null) {
                    refresh.setVisible(true);
                }
            } else {
                Utils.Call_Snackbar(this, v, getString(R.string.no_internet_desc));
            }
        });

        users_sync.setOnClickListener((v) -> {
            if (Utility.isNetworkAvailable(this)) {
                CallSnackBar(users_sync);
                Utils.SyncDataInBackgroundServices(this, "BACKGROUND_USER_SYNC", "show");
                if (refresh != null) {
                    refresh.setVisible(true);
                }
            } else {
                Utils.Call_Snackbar(this, v, getString(R.string.no_internet_desc));
            }
        });

        // Unlike most other cards, tag sync does not reveal the progress item itself; it appears
        // only if refreshList finds DBService already running.
        tag_sync.setOnClickListener((v) -> {
            if (Utility.isNetworkAvailable(this)) {
                CallSnackBar(tag_sync);
                Utils.SyncDataInBackgroundServices(this, "BACKGROUND_TAG_TERMS_SYNC", "show");
            } else {
                Utils.Call_Snackbar(this, v, getString(R.string.no_internet_desc));
            }


        });

        product_sync.setOnClickListener((v) -> {
            if (Utility.isNetworkAvailable(this)) {
                CallSnackBar(product_sync);
                Utils.SyncDataInBackgroundServices(this, "BACKGROUND_PRODUCT_SYNC", "show");
                if (refresh != null) {
                    refresh.setVisible(true);
                }
            } else {
                Utils.Call_Snackbar(this, v, getString(R.string.no_internet_desc));
            }
        });
        templates_sync.setOnClickListener((v) -> {
            if (Utility.isNetworkAvailable(this)) {
                CallSnackBar(templates_sync);
                Utils.SyncDataInBackgroundServices(this, "BACKGROUND_TEMPLATES_SYNC", "show");
                if (refresh != null) {
                    refresh.setVisible(true);
                }
            } else {
                Utils.Call_Snackbar(this, v, getString(R.string.no_internet_desc));
            }
        });
        // Full sync runs the layout save as well as the background job for all data.
        all_sync.setOnClickListener((v) -> {
            if (Utility.isNetworkAvailable(this)) {
                CallSnackBar(team_sync);
                syncMobileLayouts.saveLayoutStructure("Setting1");
                Utils.SyncDataInBackgroundServices(this, "BACKGROUND_ALL_SYNC", "show");
            } else {
                Utils.Call_Snackbar(this, v, getString(R.string.no_internet_desc));
            }
        });

        team_sync.setOnClickListener((v) -> {
            if (Utility.isNetworkAvailable(this)) {
                CallSnackBar(team_sync);
                Utils.SyncDataInBackgroundServices(this, "BACKGROUND_USERS_TEAMS_SYNC", "show");
                if (refresh != null) {
                    refresh.setVisible(true);
                }
            } else {
                Utils.Call_Snackbar(this, v, getString(R.string.no_internet_desc));
            }
        });

        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(this);
        // Asks the dynamic-form table for the Quotation module name. A non-empty result shows only
        // the requirements card, hides the taxes, general-terms and payment-terms cards, and wires
        // the click handler. An empty result leaves all four cards as the layout declares them,
        // with no handler.
        final String quotationModuleName = dbDynamicForm.getModuleName("Quotation", "module_name",
                "module_singular");
        if (!quotationModuleName.equals("")) {
            quotationRequirementsSyncCard.setVisibility(View.VISIBLE);
            quotationTaxesSyncCard.setVisibility(View.GONE);
            quotationGeneralTermsSyncCard.setVisibility(View.GONE);
            quotationPaymentTermsSyncCard.setVisibility(View.GONE);

            quotationRequirementsSyncCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utility.isNetworkAvailable(SyncSettingActivity.this)) {
                        CallSnackBar(quotation_requirements);
                        Utils.SyncDataInBackgroundServices(SyncSettingActivity.this, "BACKGROUND_QUOTATION_REQUIREMENTS", "show");
                    } else {
                        Utils.Call_Snackbar(SyncSettingActivity.this, view, getString(R.string.no_internet_desc));
                    }
                }
            });
        }
    }

    /**
     * Passes the stored timestamp, its "yyyy-MM-dd HH:mm:ss" parse pattern and the preference keys
     * for the CRM date format and login timezone to Utility.getDateTime, which returns the display
     * text.
     */
    private String getConvertTimeCRMBase(String currentdate) {
        return Utility.getDateTime(this, currentdate, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "LOGIN_TIMEZONE", "LOGIN_TIMEZONE", "");
    }

    /**
     * The refresh item re-reads every label by calling onResume. Returning true marks any selected
     * item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh_record) {
            onResume();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.duplicate_option_menu, menu);
        MenuItem Menu = menu.findItem(R.id.action_more);
        Menu.setVisible(false);
        refresh = menu.findItem(R.id.refresh_record_progress);
        MenuItem refreshMenu = menu.findItem(R.id.refresh_record);
        IconicsDrawable iconicsDrawable = new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_refresh).colorRes(R.color.white).sizeDp(18);
        refreshMenu.setIcon(iconicsDrawable);
        refreshMenu.setVisible(false);
        menu.findItem(R.id.delete_record).setVisible(false);
        menu.findItem(R.id.share_record).setVisible(false);
        menu.findItem(R.id.create_duplicate).setVisible(false);

        refreshList();
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Shows the progress item only while DBService is running. Each call gives it a new
     * indeterminate ProgressBar as its action view, 40 by 40 pixels with a 50-pixel right margin,
     * tinted by multiplying with opaque white.
     */
    private void refreshList() {
        if (refresh != null) {
            refresh.setVisible(Utils.isMyServiceRunning(DBService.class, this) && refresh != null);
            ProgressBar progressBar = new ProgressBar(SyncSettingActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 40);
            lp.setMargins(0, 0, 50, 0);
            progressBar.setLayoutParams(lp);
            refresh.setActionView(progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Refreshes the progress item first, so a job that has already started shows its spinner, then
     * shows the notify message as a long snackbar on the content root.
     */
    public void CallSnackBar(View v) {
        refreshList();
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onResume() {
        myPreference = MySharedPreference.getInstance(this);
        templates_sync_time.setText(getString(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_Templates")));
        users_sync_time.setText(getText(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_User")));
        // Only this label goes through Html.fromHtml, so markup in the Last_Sync string is
        // rendered here rather than shown as text.
        all_sync_time.setText(Html.fromHtml(getResources().getString(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_All"))));
        layout_sync_time.setText(getText(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_Layout")));
        quotation_requirements_sync_time.setText(getText(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_QuotationALl")));
        team_sync_time.setText(getText(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_Teams")));
        // The product timestamp is still written to its label, but the label is hidden.
        product_sync_time.setVisibility(View.GONE);
        product_sync_time.setText(getText(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_Product")));
        tag_sync_time.setText(getText(R.string.Last_Sync) + getConvertTimeCRMBase(myPreference.getData("Sync_Tag")));

        if (refresh != null) {
            refresh.setVisible(Utils.isMyServiceRunning(DBService.class, this) && refresh != null);
        }

        super.onResume();
    }

    @Override
    public void getSyncDateTimeChange(String Key, String timeChange) {
        onResume();
    }

    public SyncSettingActivity getInstance() {
        return this;
    }
}
