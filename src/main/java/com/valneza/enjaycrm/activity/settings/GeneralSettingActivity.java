/*
 * Builds the app's preferences screen: theme swatches, a start-screen picker, a list page-size
 * picker, a feature-tour reset and a store rating link. The theme lives in three shared-preference
 * keys. onCreate applies it before inflating the layout, and picking a swatch rewrites the keys
 * and restarts the app through the splash screen so the new style takes effect. The start screen
 * is kept per user in DBHandler as a module name, while the spinner shows plural labels, so
 * DBDynamicForm translates in both directions. The page size is saved as a string preference and
 * mirrored into Constant.MAX_RESULT.
 */
package com.valneza.enjaycrm.activity.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.DynamicList.ListViewFieldsConfiguration;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.SplashScreenActivity;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.Constant;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.sqlitedb.DBDynamicForm;
import com.valneza.enjaycrm.sqlitedb.DBHandler;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Every control is wired inside onCreate through lambdas or anonymous listeners; the only other
 * methods are the theme check-mark helper and the restart routine.
 */
public class GeneralSettingActivity extends AppCompatActivity {

    /**
     * Keys handed to the showcase helper for the two tour steps; MaterialShowcaseView.resetAll in
     * the reset dialog clears the library's record of shown showcases so these can appear again.
     */
    private static final String SHOWCASE_ID = "spinner_Start_Screen";
    private static final String SHOWCASE_ID1 = "spinner_list_max_result";
    LinearLayout lh_theme,lh_rate_us;
    RelativeLayout rl_ListItems;
    ImageView default_theme,green_theme,light_blue_theme,blue_theme,pink_theme,violet_theme,orange_theme,red_theme,grey_theme;
    DBHandler db;
    private DBDynamicForm dbDynamicForm;
    //Spinner
    Spinner spinnerStartScrn;
    Spinner spinnerMaxResult;
    /**
     * Spinner items in display order: fixed entries first, then module plurals appended from the
     * database, so a position in this list is a position in the adapter.
     */
    final ArrayList<String> startScreenList=new ArrayList<>();
    ArrayAdapter<String> adapterStartScreen;
    MySharedPreference myPreference;

    //Variables to hold spinner selected values
    String start_screen;
    String user_id;

    boolean flag = false;
    PresentShowCaseView presentShowCaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(GeneralSettingActivity.this);
        // The style id must be applied before setContentView, otherwise the views already inflated
        // keep the previous theme's attributes.
        int Theme = myPreference.getDataInt("Theme");
        setTheme(Theme);
        setContentView(R.layout.settings_general);

        // FLAG_SECURE keeps the window out of screenshots and the recent-apps thumbnail when the
        // user has enabled the secured-screen preference.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        db = new DBHandler(GeneralSettingActivity.this);
        dbDynamicForm = DBDynamicForm.getInstance(GeneralSettingActivity.this);
        //Title
        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        toolbar.setTitle("Preferences");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        rl_ListItems = findViewById(R.id.rl_ListItems);
        lh_theme = findViewById(R.id.lh_theme);
        lh_rate_us = findViewById(R.id.lh_rate_us);
        spinnerStartScrn = findViewById(R.id.spinnerStartScreen);
        spinnerMaxResult = findViewById(R.id.spinnerMaxResult);
        default_theme = findViewById(R.id.default_theme);
        green_theme = findViewById(R.id.green_theme);
        light_blue_theme = findViewById(R.id.light_blue_theme);
        blue_theme = findViewById(R.id.blue_theme);
        pink_theme = findViewById(R.id.pink_theme);
        violet_theme =findViewById(R.id.violet_theme);
        orange_theme =findViewById(R.id.orange_theme);
        red_theme =findViewById(R.id.red_theme);
        grey_theme =findViewById(R.id.grey_theme);

        // The second tour step is started from the completion callback of the first, so the
        // start-screen spinner is highlighted before the max-result spinner and never at the same
        // time.
        presentShowCaseView = PresentShowCaseView.getInstance(this);
        presentShowCaseView.showcase(GeneralSettingActivity.this,
                spinnerStartScrn,
                getResources().getString(R.string.spinnerStartScrn_Title),
                getResources().getString(R.string.spinnerStartScrn_Message),
                SHOWCASE_ID,
                () -> presentShowCaseView.showcase(GeneralSettingActivity.this,
                        spinnerMaxResult,
                        getResources().getString(R.string.spinnerMaxResult_Title),
                        getResources().getString(R.string.spinnerMaxResult_Message),
                        SHOWCASE_ID1, () -> {

                        }));

        // Fixed choices come before any module names; "Property View" appears only for the
        // real-estate variant, which shifts the index of every later entry by one.
        startScreenList.add("Dashboard");
        startScreenList.add("Recently viewed");
        if (myPreference.getBooleanData("IS_REAL_ESTATE_CRM")) {
            startScreenList.add("Property View");
        }
        startScreenList.add("Global Search");

        // The logged-in user id keys both the read and the write of the saved start screen below.
        user_id = myPreference.getData("LOGIN_USER_ID");

        // Called after all swatch views are bound, because it draws the check mark into one of
        // them.
        selectedTheme();
        RelativeLayout rl_reset_showcase = findViewById(R.id.rl_reset_showcase);
        // Confirming resets the tour state; declining only closes the dialog.
        rl_reset_showcase.setOnClickListener(view -> AlertDialogCustom.showConfirmationDialog(GeneralSettingActivity.this,
                "Confirmation",
                "Do you want restart application tour for features highlights?",
                getString(R.string.yes),
                getString(R.string.no),
                true,
                new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        // Clearing the library's records alone is not enough; the app's own tour
                        // flags are rewritten so the tour counts as restarted and not skipped, and
                        // the per-feature showcases are marked unseen.
                        MaterialShowcaseView.resetAll(GeneralSettingActivity.this);
                        myPreference.saveBooleanData("APP_TOUR_RESTART", true);
                        myPreference.saveBooleanData("APP_TOUR_SKIP", false);
                        myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE", false);
                        myPreference.saveBooleanData("CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW", false);
                        myPreference.saveBooleanData("Customer Interaction Tools", false);
                        ToastMsgCustom.ShowSuccessMsg(GeneralSettingActivity.this, getResources().getString(R.string.snackbar_showcase_reset));
                        // The custom dialog is closed explicitly in both branches; the callbacks
                        // do not close it themselves.
                        AlertDialogCustom.dismissDialog(GeneralSettingActivity.this);
                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(GeneralSettingActivity.this);
                    }
                }));

        // Each theme writes three keys. ThemeName is what selectedTheme() reads, Theme is the
        // style applied in onCreate, and THEME_COLOR_PRIMARY is a color resource.
        default_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName", "Default");
            myPreference.saveDataInt("Theme", R.style.AppTheme);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccent);
            // Each swatch saves before reCall, so the restarted activities read the new values in
            // their own onCreate.
            reCall();
        });
        light_blue_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName", "LightBlue");
            myPreference.saveDataInt("Theme", R.style.AppThemeLightBlue);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccentLightBlue);
            reCall();
        });
        green_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName","Green");
            myPreference.saveDataInt("Theme",R.style.AppThemeGreen);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccentGreen);
            reCall();
        });
        blue_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName","Blue");
            myPreference.saveDataInt("Theme",R.style.AppThemeBlue);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccentBlue);
            reCall();
        });
        pink_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName","Pink");
            myPreference.saveDataInt("Theme",R.style.AppThemePink);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccentPink);
            reCall();
        });
        violet_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName","Violet");
            myPreference.saveDataInt("Theme",R.style.AppThemeViolet);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccentViolet);
            reCall();
        });
        orange_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName","Orange");
            myPreference.saveDataInt("Theme",R.style.AppThemeOrange);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccentOrange);
            reCall();
        });
        red_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName","Red");
            myPreference.saveDataInt("Theme",R.style.AppThemeRed);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccentRed);
            reCall();
        });
        grey_theme.setOnClickListener(view -> {
            myPreference.saveData("ThemeName","Grey");
            myPreference.saveDataInt("Theme",R.style.AppThemeGrey);
            myPreference.saveDataInt("THEME_COLOR_PRIMARY",R.color.colorAccentGrey);
            reCall();
        });

        // Each module map may lack either key; a missing key becomes "" so the equals checks
        // cannot hit null, though a module with no plural then adds an empty spinner item.
        ArrayList<HashMap<String, String>> startscreen = dbDynamicForm.getModuleNameAll(true);
        for (int i = 0; i < startscreen.size(); i++) {
            HashMap<String, String> startScrnObject = startscreen.get(i);

            String module_name, module_plural;

            if (startScrnObject.containsKey("module_name"))
                module_name = startScrnObject.get("module_name");
            else module_name = "";

            if (startScrnObject.containsKey("module_plural"))
                module_plural = startScrnObject.get("module_plural");
            else module_plural = "";

            // These four module names are kept out of the start-screen choices; every other module
            // contributes its plural label.
            if (!module_name.equals("EmailEvent")
                    && !module_name.equals("EmailRecipient")
                    && !module_name.equals("QuotationLineItem")
                    && !module_name.equals("OpportunityLineItem")) {
                startScreenList.add(module_plural);
            }
        }
        // The adapter is created only after the list is complete, so later additions to
        // startScreenList would not appear without a notify call.
        adapterStartScreen = new ArrayAdapter<>(GeneralSettingActivity.this, android.R.layout.simple_spinner_item, startScreenList);
        adapterStartScreen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStartScrn.setAdapter(adapterStartScreen); // to set the array values to spinner

        // The stored value is a module name. It is mapped to its plural to find the adapter
        // position, for example a stored name whose plural sits at index 5 selects item 5; nothing
        // is selected explicitly when no record exists.
        String recordsStartScreen = db.getRecordsStartScreen(user_id);
        if (recordsStartScreen != null && !recordsStartScreen.equals("")) {
            int spinnerPosition = adapterStartScreen.getPosition(dbDynamicForm.getModuleName(recordsStartScreen, "module_name", "module_plural"));
            spinnerStartScrn.setSelection(spinnerPosition);
        }
        // Android also calls onItemSelected for the initial selection after layout, so opening the
        // screen writes the current choice back to the database once.
        spinnerStartScrn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                start_screen = adapterView.getItemAtPosition(i).toString();
                if (!flag) {
                    flag = true;
                }
                // Reverse of the lookup above: the plural label shown is converted back to a
                // module name before it is stored for this user.
                db.insertRecordStartScreen(user_id, dbDynamicForm.getModuleName(start_screen, "module_plural", "module_name"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /*MaxResult*/
        final ArrayList<String> spinnerArrayMax = new ArrayList<>();
        // Only these three page sizes are offered, so every selected item parses as an integer.
        spinnerArrayMax.add("25");
        spinnerArrayMax.add("50");
        spinnerArrayMax.add("100");
        ArrayAdapter<String> adapterMaxResult = new ArrayAdapter<>(GeneralSettingActivity.this, android.R.layout.simple_list_item_1, spinnerArrayMax);
        adapterMaxResult.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMaxResult.setAdapter(adapterMaxResult); // to set the array values to spinner

        // A stored value that is not one of the three strings gives indexOf -1; an empty or
        // missing value falls back to "25", index 0.
        String max_result = myPreference.getData("List View Max Result");
        if (max_result != null && !max_result.isEmpty())
            spinnerMaxResult.setSelection(spinnerArrayMax.indexOf(max_result));
        else
            spinnerMaxResult.setSelection(spinnerArrayMax.indexOf("25"));

        spinnerMaxResult.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String maxResult = adapterView.getItemAtPosition(i).toString();
                // The static constant is updated as well as the preference so list screens in the
                // running process use the new size at once, while the saved string survives a
                // restart.
                Constant.MAX_RESULT = Integer.parseInt(maxResult);
                myPreference.saveData("List View Max Result", maxResult);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Opens the screen that configures which fields list views display.
        rl_ListItems.setOnClickListener(view -> startActivity(new Intent(GeneralSettingActivity.this, ListViewFieldsConfiguration.class)));
        lh_rate_us.setOnClickListener(view -> {
                    // The market: scheme targets an installed store app; if no activity handles
                    // it, the catch opens the same package page over plain HTTP in a browser.
                    final Uri uri = Uri.parse("market://details?id=" + GeneralSettingActivity.this.getPackageName());
                    final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags open the store as a separate document task that is not kept in
                    // history, leaving this settings screen in place underneath.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + GeneralSettingActivity.this.getPackageName())));
                    }
                }
        );
    }

    /*Show Selected Theme*/
    private void selectedTheme() {
        // The switch keys on the saved name, not the style id; "Default" and any unmatched name
        // fall through to the default swatch, so exactly one swatch shows the check mark.
        switch (myPreference.getData("ThemeName")) {
            case "Green":
                // The check mark is a white 18dp CommunityMaterial icon rendered to a bitmap and
                // set as the swatch image; every case builds the same icon.
                green_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
            case "Pink":
                pink_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
            case "Blue":
                blue_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
            case "Violet":
                violet_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
            case "Orange":
                orange_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
            case "Red":
                red_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
            case "Grey":
                grey_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
            case "LightBlue":
                light_blue_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
            default:
                default_theme.setImageBitmap(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_check).colorRes(R.color.white).sizeDp(18).toBitmap());
                break;
        }
    }
    /**
     * Restarts the app so the new style is applied from the first activity onward.
     */
    private void reCall(){
        Intent intent = new Intent(GeneralSettingActivity.this, SplashScreenActivity.class);
        // CLEAR_TOP with NEW_TASK starts the splash screen at the root of a fresh task instead of
        // stacking it above this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The theme-change flag and the EXIT extra are set before launch and handed to the splash
        // screen.
        myPreference.saveBooleanData("IS_THEME_CHANGE",true);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        // finishAffinity closes this activity and all below it in the task, so no screen inflated
        // with the old style stays on the back stack.
        finishAffinity();
    }
}
