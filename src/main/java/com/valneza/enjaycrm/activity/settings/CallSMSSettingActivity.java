/*
 * Runs the call-logging settings screen. It shows a switch for call logging, a switch for
 * automatic logging and a switch for the call pop-up suggestion, plus rows that sync phone call
 * history to the CRM. onCreate reads the theme and flags from MySharedPreference and wires the
 * listeners, and the "from" extra decides whether the full settings or only the sync rows are
 * shown. Switch states live in the preferences CALL_LOG, CALL_LOG_AUTO and
 * SUGGESTION_SHOW_CALL_POP, and SetCallSmsSwitches rebuilds them from those preferences and the
 * granted permissions on every resume. Permission checks go through getPermissionCall and
 * flag_call, answered in onRequestPermissionsResult. A chosen sync range becomes epoch-millisecond
 * strings in syncCall, which CallSyncFromHistory hands to SyncCallHistorySelectedService.
 */
package com.valneza.enjaycrm.activity.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.callsync.CallSyncMainActivity;
import com.valneza.enjaycrm.callsync.SyncCallHistorySelectedService;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.singleton.PresentShowCaseView;
import com.valneza.enjaycrm.util.Utils;
import com.valneza.enjaycrm.webservices.CallLogAPI;
import com.valneza.enjaycrm.webservices.SetEntry;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.intercom.android.sdk.Intercom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every permission request in this class uses request code 1, so onRequestPermissionsResult cannot
 * tell whether the logging switch or a sync row asked for it.
 */
public class CallSMSSettingActivity extends AppCompatActivity{
    /**
     * Preference singleton that holds all switch states; every listener writes its result here,
     * and SetCallSmsSwitches reads it back on resume.
     */
    MySharedPreference myPreference;
    /**
     * switch_call is the master logging switch and switchAutoCall can only be used while it is on;
     * switchCallSuggestion is stored inverted, see SUGGESTION_SHOW_CALL_POP below.
     */
    LabeledSwitch  switchAutoCall, switch_call,switchCallSuggestion;
    RelativeLayout lv_call_log,lv_auto_call_log,lv_sync_call_history,lv_sync_call;
    TextView txt_sync_call_log,call_sync,black_white_list;
    /**
     * n_phone_work holds the number typed into the phone-number dialog; url is read from LOGIN_URL
     * once in onCreate and passed to Utils.saveUserDetails with that number.
     */
    String n_phone_work,user_id,url;
    CardView sync_card,card_call_auto_suggestion,blackWhiteList;
    LinearLayout lv_call_syncSelected,lv_call_syncHistory;
    /**
     * df parses a "yyyy-MM-dd HH:mm:ss" string back into a Date in syncCall, which turns a
     * formatted day boundary into epoch milliseconds.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats only the date part; syncCall appends a fixed time of day to its output before df
     * parses the result.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd" );
    /**
     * Becomes true only when getPermissionCall finds READ_CALL_LOG and READ_PHONE_STATE granted,
     * or when request code 1 comes back with both granted; denial paths set it back to false. It
     * starts false for each new activity instance.
     */
    boolean flag_call=false;
    /**
     * Both API clients are fetched only so onStop can cancel their pending requests for this
     * activity.
     */
    private CallLogAPI callLogAPI;
    private SetEntry setEntry;

    /**
     * The showcase calls below pass string literals equal to these values as step identifiers
     * instead of using the constants.
     */
    private static final String SHOWCASE_ID = "lv_sync_call_history";
    private static final String SHOWCASE_ID1 = "lv_sync_call";

    private static final String SHOWCASE_ID2 = "lv_call_log";
    private static final String SHOWCASE_ID3 = "lv_auto_call_log";
    private static final String SHOWCASE_ID4 = "black_white_list";
    /**
     * Singleton that shows the highlight steps chained in FromMainShowCase and
     * FromSettingShowcase.
     */
    PresentShowCaseView presentShowCaseView;
    /**
     * Sets up the screen in a fixed order: theme, layout, views, toolbar, visibility by module and
     * mode, then listeners. Only the sync rows get listeners in both modes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        int themeId = myPreference.getDataInt("Theme");
        // The theme has to be applied before setContentView, or the layout inflates with the
        // manifest theme instead of the saved one.
        setTheme(themeId);
        setContentView(R.layout.settings_calls_sms);
        //Clear Intercom Screen
        Utils.intercomObjectVisibility(false,this);


        // With APP_SCREEN_SECURED set, FLAG_SECURE keeps this window out of screenshots and the
        // recent-apps preview.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);}

        myPreference = MySharedPreference.getInstance(this);
        lv_call_log= (RelativeLayout) findViewById(R.id.lv_call_log);
        lv_auto_call_log= (RelativeLayout) findViewById(R.id.lv_autocall_log);
        lv_sync_call_history= (RelativeLayout) findViewById(R.id.lv_sync_callhistory);
        lv_sync_call= (RelativeLayout) findViewById(R.id.lv_sync_call);

        txt_sync_call_log= (TextView) findViewById(R.id.txt_sync_calllog);

        sync_card=findViewById(R.id.sync_card);
        blackWhiteList=findViewById(R.id.manage_card);
        switch_call = (LabeledSwitch) findViewById(R.id.switch_call);

        switchAutoCall = (LabeledSwitch) findViewById(R.id.switchautoCall);
        switchCallSuggestion =(LabeledSwitch) findViewById(R.id.switchCallSuggestion);
        lv_call_syncSelected =(LinearLayout) findViewById(R.id.lv_call_syncSelected);
        lv_call_syncHistory =(LinearLayout) findViewById(R.id.lv_call_syncHistory);
        card_call_auto_suggestion =(CardView) findViewById(R.id.card_call_auto_suggestion);


        user_id = myPreference.getData("LOGIN_USER_ID");
        url=myPreference.getData("LOGIN_URL");
        //Toolbar with Back_Button
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Calls");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite).sizeDp(15));
        // Back in the toolbar goes through onBackPressed, so it also dismisses the custom dialog
        // and finishes the activity.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        callLogAPI = CallLogAPI.getInstance(this);
        setEntry = SetEntry.getInstance(this);
        black_white_list=findViewById(R.id.black_white_list);
        call_sync=findViewById(R.id.call_sync);
        // A null extra is treated like any value other than "main", because the comparison below
        // is called on the literal.
        final String from = getIntent().getStringExtra("from");
        presentShowCaseView =PresentShowCaseView.getInstance(this);

        // The full call cards appear only when the call module exists and device calling is
        // enabled; otherwise the sync card is the only card left, and the history-sync row inside
        // it is hidden.
        if(Utils.CheckIfCallModuleExists(this) && myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
            findViewById(R.id.calls_card).setVisibility(View.VISIBLE);
            findViewById(R.id.manage_card).setVisibility(View.VISIBLE);
            findViewById(R.id.sync_card).setVisibility(View.VISIBLE);
            findViewById(R.id.card_call_auto_suggestion).setVisibility(View.VISIBLE);
            findViewById(R.id.lv_sync_callhistory).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.calls_card).setVisibility(View.GONE);
            findViewById(R.id.sync_card).setVisibility(View.VISIBLE);
            findViewById(R.id.manage_card).setVisibility(View.GONE);
            findViewById(R.id.card_call_auto_suggestion).setVisibility(View.GONE);
            findViewById(R.id.lv_sync_callhistory).setVisibility(View.GONE);
        }

        // SUGGESTION_SHOW_CALL_POP is stored inverted: false means the suggestion pop-up is on,
        // and the toggle listener below saves !isOn.
        if (!myPreference.getBooleanData("SUGGESTION_SHOW_CALL_POP")) {
            switchCallSuggestion.setLabelOn("ON");
            switchCallSuggestion.setOn(true);
        }else {
            switchCallSuggestion.setLabelOff("OFF");
            switchCallSuggestion.setOn(false);
        }




        // In "main" mode the logging rows, headers, list card and suggestion switch are hidden,
        // and this overrides the visibility chosen above. The switch listeners, the list-card
        // click and the initial SetCallSmsSwitches call are wired only in the else branch, though
        // onResume still calls SetCallSmsSwitches here.
        if ("main".equals(from)) {
              // Show ShowCaseView
            FromMainShowCase();

            findViewById(R.id.call_header).setVisibility(View.GONE);
            findViewById(R.id.lv_call_log).setVisibility(View.GONE);
            findViewById(R.id.lv_autocall_log).setVisibility(View.GONE);

            findViewById(R.id.black_white_list).setVisibility(View.GONE);
            findViewById(R.id.calls_card).setVisibility(View.GONE);
            findViewById(R.id.manage_card).setVisibility(View.GONE);
            findViewById(R.id.view_sync).setVisibility(View.GONE);
            findViewById(R.id.call_sync_header).setVisibility(View.GONE);

            findViewById(R.id.switchCallSuggestion).setVisibility(View.GONE);
            findViewById(R.id.card_call_auto_suggestion).setVisibility(View.GONE);

        } else {

             // Show ShowCaseView
            FromSettingShowcase();


                // Tapping the list card opens CallBlockActivity.
                blackWhiteList.setOnClickListener(v -> startActivity(new Intent(CallSMSSettingActivity.this, com.valneza.enjaycrm.activity.others.CallBlockActivity.class)));

            // Sets the starting switch states from preferences and permissions before the toggle
            // listeners below are attached.
            SetCallSmsSwitches();


            // Toggling the logging switch checks permissions first. With flag_call true, "on"
            // either asks for a missing mobile number or turns logging on right away, and "off"
            // clears CALL_LOG. With flag_call false the switch is forced back off. In every branch
            // the resulting states are sent to Intercom.
            switch_call.setOnToggledListener((toggleableView, isOn) -> {
                // If permissions are missing this starts an asynchronous request and returns at
                // once, so the check below still sees the old flag_call value; the answer arrives
                // later in onRequestPermissionsResult.
                getPermissionCall();

                if(flag_call){
                if (isOn) {
                    switchAutoCall.setContentDescription(getResources().getString(R.string.on));

                    // An empty LOGIN_PHONE_MOBILE means no number is on the profile yet, so
                    // logging turns on only after the user enters one and it saves.
                    if (myPreference.getData("LOGIN_PHONE_MOBILE").isEmpty()) {

                        Utils.EnterNumberForCallSMSLog(CallSMSSettingActivity.this, new Utils.Alertdialog_Click() {
                            @Override
                            public void ClickOnYes(String phone, EditText edtNumber) {
                                n_phone_work = phone;
                                // The profile save is asynchronous. The switches change only in
                                // OnSaveEvent or OnErrorEvent, and an error turns call logging off.
                                Utils.saveUserDetails(CallSMSSettingActivity.this, url, n_phone_work, new Utils.NumberSaveOnProfile() {
                                    @Override
                                    public void OnSaveEvent(String response) {
                                        myPreference.saveBooleanData("CALL_LOG", true);
                                        // Turning the switch on and then off just sets both labels
                                        // and leaves it off but enabled. The check below then
                                        // turns it on only if CALL_LOG_AUTO was already saved, so
                                        // the auto switch matches its stored preference.
                                        switchAutoCall.setEnabled(true);
                                        switchAutoCall.setLabelOn("ON");
                                        switchAutoCall.setOn(true);
                                        switchAutoCall.setLabelOff("OFF");
                                        switchAutoCall.setOn(false);

                                        if (myPreference.getBooleanData("CALL_LOG_AUTO")) {
                                            switchAutoCall.setLabelOn("ON");
                                            switchAutoCall.setOn(true);
                                        }
                                    }

                                    @Override
                                    public void OnErrorEvent(String error) {
                                        // A failed save turns logging off again, including the
                                        // master switch the user just turned on.
                                        myPreference.saveBooleanData("CALL_LOG", false);
                                        switch_call.setLabelOff("OFF");
                                        switch_call.setOn(false);
                                        switchAutoCall.setEnabled(false);
                                        switchAutoCall.setOn(false);
                                    }
                                });
                            }

                            @Override
                            public void ClickOnNo() {
                                // Declining to enter a number has the same effect as a failed
                                // save: logging is stored off and both switches go off.
                                myPreference.saveBooleanData("CALL_LOG", false);
                                switch_call.setLabelOff("OFF");
                                switch_call.setOn(false);
                                switchAutoCall.setEnabled(false);
                                switchAutoCall.setOn(false);

                            }
                        });

                    } else {
                        // A number is already on record, so logging is stored on at once, and the
                        // auto switch is enabled and set to match CALL_LOG_AUTO.
                        switchAutoCall.setEnabled(true);
                        switchAutoCall.setLabelOn("ON");
                        switchAutoCall.setOn(true);
                        switchAutoCall.setLabelOff("OFF");
                        switchAutoCall.setOn(false);
                        if (myPreference.getBooleanData("CALL_LOG_AUTO")) {
                            switchAutoCall.setLabelOn("ON");
                            switchAutoCall.setOn(true);
                        }
                        myPreference.saveBooleanData("CALL_LOG", true);
                    }
                } else {
                    // Turning logging off leaves CALL_LOG_AUTO as it is, so the auto switch comes
                    // back in its old state when logging is turned on again.
                    switchAutoCall.setContentDescription(getResources().getString(R.string.off));

                    myPreference.saveBooleanData("CALL_LOG", false);

                    switchAutoCall.setEnabled(false);
                    switchAutoCall.setOn(false);

                }}else{
                    // Without permission the on-then-off sequence leaves switch_call off with both
                    // labels set, and logging is stored off.
                    switch_call.setLabelOn("ON");
                    switch_call.setOn(true);
                    switch_call.setLabelOff("OFF");
                    switch_call.setOn(false);
                    myPreference.saveBooleanData("CALL_LOG", false);
                    switchAutoCall.setEnabled(false);
                    switchAutoCall.setOn(false);

                }
                //Send Custom event to Intercom
                Map<String, Object> customMap = new HashMap<>();
                // The states are read after the branch above has run; in the number-dialog path
                // the save has not finished yet, so the event records the states from before the
                // save.
                customMap.put("Log", switch_call.isOn());
                customMap.put("Auto", switchAutoCall.isOn());

                Intercom.client().logEvent("Lat-Call-Log-Setting", customMap);

            });

            // The auto switch only stores its own state in CALL_LOG_AUTO; whether it can be
            // toggled at all depends on the enabled state set by the logging switch.
            switchAutoCall.setOnToggledListener((toggleableView, isOn) -> {
                if (isOn) {
                    switchAutoCall.setContentDescription(getResources().getString(R.string.on));
                } else {
                    switchAutoCall.setContentDescription(getResources().getString(R.string.off));
                }

                myPreference.saveBooleanData("CALL_LOG_AUTO", isOn);

                //Send Custom event to Intercom
                Map<String, Object> customMap = new HashMap<>();
                customMap.put("Log", switch_call.isOn());
                customMap.put("Auto", switchAutoCall.isOn());

                Intercom.client().logEvent("Lat-Call-Log-Setting", customMap);
            });



            //Below code is for Call Pop up suggestion
            switchCallSuggestion.setOnToggledListener((toggleableView, isOn) -> {
                // On API 23 and later, overlay drawing needs a separate user grant. If it is
                // missing, the user gets a toast and the system overlay settings screen, and the
                // preference is still saved below without waiting for the grant.
                if (isOn) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(CallSMSSettingActivity.this)) {
                            ToastMsgCustom.ShowInfoMsg(CallSMSSettingActivity.this, getResources().getString(R.string.display_overlay_permission));
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own
                            // task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            switchCallSuggestion.setContentDescription(getResources().getString(R.string.on));

                        }
                    }
                } else {
                    switchCallSuggestion.setContentDescription(getResources().getString(R.string.off));

                }
                // Saved inverted: turning the switch on stores false, which is what the check in
                // onCreate reads as on.
                myPreference.saveBooleanData( "SUGGESTION_SHOW_CALL_POP", !isOn);
            });
        }


        // With IS_SYNAPSE_CALLING_ENABLED set, this opens CallSyncMainActivity without any
        // permission check. Otherwise it needs both call-log permissions and requests them if
        // either one is missing.
        lv_call_syncSelected.setOnClickListener(view -> {
            //Send Custom event to Intercom
            Map<String, Object> customMap1 = new HashMap<>();
            customMap1.put("Log-from","selected number");
            Intercom.client().logEvent("Lat-Call-Log", customMap1);
            if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")){
                startActivity(new Intent(CallSMSSettingActivity.this, CallSyncMainActivity.class));
            }else {
                if (ActivityCompat.checkSelfPermission(CallSMSSettingActivity.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(CallSMSSettingActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CallSMSSettingActivity.this, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE}, 1);
                } else {
                    startActivity(new Intent(CallSMSSettingActivity.this, CallSyncMainActivity.class));
                }
            }
        });


        lv_sync_call_history.setOnClickListener(view -> {
            // This uses &&, so the request is made only when both permissions are missing. If only
            // one is missing, the confirmation dialog still opens, and its Continue button checks
            // both again and requests them there.
            if (ActivityCompat.checkSelfPermission(CallSMSSettingActivity.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CallSMSSettingActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(CallSMSSettingActivity.this, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                // The dialog explains that only numbers known to the CRM are synced; Continue
                // leads to the range picker in CallSyncPopup.
                AlertDialogCustom.showConfirmationDialog(CallSMSSettingActivity.this, "Information", "This will sync call history for numbers which are available in CRM. \nPlease click on continue to sync your mobile calls with CRM.", "Continue","Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
                    @Override
                    public void positiveClickListener() {
                        if (ActivityCompat.checkSelfPermission(CallSMSSettingActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CallSMSSettingActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            CallSyncPopup();
                        } else {
                            ActivityCompat.requestPermissions(CallSMSSettingActivity.this, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE}, 1);
                        }
                    }

                    @Override
                    public void negativeClickListener() {

                    }
                });
            }
        });

        // Opens CallSyncMainActivity after confirmation, with no permission check in this class on
        // this path.
        lv_sync_call.setOnClickListener(view -> {
            AlertDialogCustom.showConfirmationDialog(CallSMSSettingActivity.this, "Information", "This will sync call history for selected numbers in CRM regardless of Black/White list numbers.", "Continue","Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    Intent intent = new Intent(CallSMSSettingActivity.this, CallSyncMainActivity.class);
                    startActivity(intent);
                }

                @Override
                public void negativeClickListener() {

                }
            });
        });


        txt_sync_call_log.setOnClickListener(view -> {
            // Opens the range picker only when both permissions are granted; otherwise it requests
            // them, and the user has to tap again after granting.
            if (ActivityCompat.checkSelfPermission(CallSMSSettingActivity.this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CallSMSSettingActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    CallSyncPopup();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE}, 1);
            }
        });




    }

    /**
     * Derives switch states from permissions and preferences, with three outcomes. Both
     * permissions granted with CALL_LOG set turns logging on and sets auto from CALL_LOG_AUTO.
     * Granted with CALL_LOG clear turns both off and disables auto. Any permission missing turns
     * both off and disables auto, whatever the preferences hold.
     */
    private void SetCallSmsSwitches(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            // This branch never enables switchAutoCall, so its enabled state stays whatever the
            // layout or an earlier listener left.
            if (myPreference.getBooleanDataTrue("CALL_LOG")) {
                switch_call.setContentDescription(getResources().getString(R.string.on));
                switch_call.setLabelOn("ON");
                switch_call.setOn(true);

                if (myPreference.getBooleanData("CALL_LOG_AUTO")) {
                    switchAutoCall.setContentDescription(getResources().getString(R.string.on));
                    switchAutoCall.setLabelOn("ON");
                    switchAutoCall.setOn(true);
                } else {
                    switchAutoCall.setContentDescription(getResources().getString(R.string.off));
                    switchAutoCall.setLabelOff("OFF");
                    switchAutoCall.setOn(false);
                }
            } else {
                switch_call.setContentDescription(getResources().getString(R.string.off));
                switch_call.setLabelOff("OFF");
                switch_call.setOn(false);
                switchAutoCall.setContentDescription(getResources().getString(R.string.off));
                switchAutoCall.setLabelOff("OFF");
                switchAutoCall.setOn(false);
                switchAutoCall.setEnabled(false);
            }
        } else {
            switch_call.setContentDescription(getResources().getString(R.string.off));
            switch_call.setLabelOff("OFF");
            switch_call.setOn(false);
            switchAutoCall.setContentDescription(getResources().getString(R.string.off));
            switchAutoCall.setLabelOff("OFF");
            switchAutoCall.setOn(false);
            switchAutoCall.setEnabled(false);

        }
    }

    /**
     * Needs a network connection and READ_CALL_LOG; only READ_CALL_LOG is checked here, although
     * syncCall later needs READ_PHONE_STATE too. It builds a non-cancelable dialog with a range
     * spinner, and Continue logs the choice to Intercom and passes the chosen label to syncCall.
     */
    final void CallSyncPopup(){
        if (isNetworkAvailable()){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated with no parent, because the view becomes the dialog's content through
                // setView.
                View v = inflater.inflate(R.layout.prompt, null);
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setView(v);




                LinearLayout llf = (LinearLayout) v.findViewById(R.id.llspdays);
                LinearLayout llfs = (LinearLayout) v.findViewById(R.id.llcallsync);
                // The prompt layout contains both sections, and both are made visible for the
                // sync-range picker.
                llf.setVisibility(View.VISIBLE);
                llfs.setVisibility(View.VISIBLE);

                Spinner spinner = (Spinner) v.findViewById(R.id.spdays);
                // Spinner Drop down elements
                List<String> list = new ArrayList<String>();
                // These labels are matched by exact text in the switch in syncCall, including
                // case; "Last 7 days" uses a lowercase "days" while the others use "Days". "Today"
                // is first, so it is the default selection.
                list.add("Today");
                list.add("Yesterday");
                list.add("Last 7 days");
                list.add("Last 30 Days");
                list.add("Last 60 Days");
                list.add("Last 90 Days");
                list.add("Last 180 Days");
                list.add("Last 365 Days");
                list.add("All");
                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
                // Drop down layout style - list view with radio button
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinner.setAdapter(dataAdapter);


                // Not cancelable, so tapping outside or pressing back does not close it; only the
                // two buttons do.
                alertDialog.setCancelable(false)
                        .setTitle(R.string.Sync_calls)
                        .setPositiveButton("Continue", (dialog1, which) -> {

                            //Send Custom event to Intercom
                            Map<String, Object> customMap3 = new HashMap<>();
                            customMap3.put("Log-from","Sync call history");
                            customMap3.put("Sync-call-history-option", spinner.getSelectedItem().toString());
                            Intercom.client().logEvent("Lat-Call-Log", customMap3);

                            syncCall(spinner.getSelectedItem().toString());

                        })
                        .setNegativeButton("Cancel", (dialog12, id) -> dialog12.cancel());
                AlertDialog dialog2 = alertDialog.create();

                dialog2.show();
            }else {
                // READ_CALL_LOG is missing, so both permissions are requested and no dialog is
                // shown.
                getPermissionCall();
            }
        } else {
            // Without a connection the user sees a snackbar and no picker opens.
            Utils.Call_Snackbar(this, findViewById(android.R.id.content), getString(R.string.no_internet_desc));
        }
    }

    /**
     * Sets flag_call to true only when both permissions are already granted. Otherwise it requests
     * them with code 1 and leaves flag_call unchanged; it never sets it to false itself.
     */
    public void getPermissionCall() {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            flag_call=true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE}, 1);
        }

    }

    /**
     * Turns a spinner label into start and end bounds as epoch-millisecond strings in the device's
     * default time zone. It then makes sure permissions and a profile phone number are in place
     * before starting the sync. Run on day D, "Yesterday" gives D-1 00:00:00 to D-1 23:59:59, a
     * span of 86,399,000 ms.
     */
    private void syncCall(String spinselected) {
        // "All" and any other option keep empty dates
        String startDate="";
        String endDate="";

        Calendar cal = Calendar.getInstance();

        // A switch on a String compares with equals, so a label that differs even in case falls
        // through and keeps the empty bounds.
        switch (spinselected){
            case "Yesterday":

                // Moves the calendar back one day before formatting, so both bounds share the same
                // date.
                cal.add( Calendar.DATE, -1 );
                startDate = formatter.format( cal.getTime() ) + " 00:00:00";
                endDate = formatter.format( cal.getTime() ) + " 23:59:59";
                try {
                    // Parsing the formatted text gives the local midnight of that day. If parsing
                    // throws, the catch leaves the bounds as formatted text; a failure on the
                    // start leaves both as text, and a failure only on the end leaves the start in
                    // milliseconds.
                    final Date d = df.parse(startDate);
                    if (d != null) {
                        cal.setTime(d);}
                    // The calendar is reused for each bound; setTime overwrites the earlier value,
                    // so the start is read before the end is parsed.
                    startDate = String.valueOf(cal.getTimeInMillis());

                    final Date d2 = df.parse(endDate);
                    if (d2 != null) {
                        cal.setTime(d2);
                    }
                    endDate = String.valueOf(cal.getTimeInMillis());

                } catch (final ParseException e) {
                    e.printStackTrace();
                }

                break;
            case "Today":

                // No shift is applied, so both bounds fall on the current date, 00:00:00 to
                // 23:59:59.
                startDate = formatter.format( cal.getTime() ) + " 00:00:00";
                endDate = formatter.format( cal.getTime() ) + " 23:59:59";

                try {
                    final Date d = df.parse(startDate);
                    if (d != null) {
                        cal.setTime(d);}
                    startDate = String.valueOf(cal.getTimeInMillis());

                    final Date d2 = df.parse(endDate);
                    if (d2 != null) {
                        cal.setTime(d2);
                    }

                    endDate = String.valueOf(cal.getTimeInMillis());
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                break;
            // The end is today at 23:59:59 and the start is seven days back at 00:00:00. Run on
            // day D, the range runs from D-7 00:00:00 to D 23:59:59, as the automatic sync does.
            // The 30, 60, 90, 180 and 365 day cases follow the same pattern.
            case "Last 7 days":
                // Adding zero leaves the date unchanged. The end must be formatted before the
                // calendar moves back below, or it would take on the start date.
                cal.add( Calendar.DATE, 0 );
                endDate = formatter.format( cal.getTime() ) + " 23:59:59";

                // Going back seven days and including today gives eight calendar dates: D-7, D-6
                // and so on through D.
                cal.add( Calendar.DATE, -7 );
                startDate = formatter.format( cal.getTime() ) + " 00:00:00";
                try {
                    final Date d = df.parse(startDate);
                    if (d != null) {
                        cal.setTime(d);}
                    startDate = String.valueOf(cal.getTimeInMillis());

                    final Date d2 = df.parse(endDate);
                    if (d2 != null) {
                        cal.setTime(d2);
                    }

                    endDate = String.valueOf(cal.getTimeInMillis());
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                break;


            case "Last 30 Days":
                cal.add( Calendar.DATE, 0 );
                endDate = formatter.format( cal.getTime() ) + " 23:59:59";

                // D-30 through D covers 31 dates; Calendar.add rolls month and year boundaries
                // over by itself.
                cal.add( Calendar.DATE, -30 );
                startDate = formatter.format( cal.getTime() ) + " 00:00:00";
                try {
                    final Date d = df.parse(startDate);
                    if (d != null) {
                        cal.setTime(d);}
                    startDate = String.valueOf(cal.getTimeInMillis());

                    final Date d2 = df.parse(endDate);
                    if (d2 != null) {
                        cal.setTime(d2);
                    }

                    endDate = String.valueOf(cal.getTimeInMillis());
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                break;

            case "Last 60 Days":
                cal.add( Calendar.DATE, 0 );
                endDate = formatter.format( cal.getTime() ) + " 23:59:59";

                // Same pattern as above with a 60-day offset: D-60 00:00:00 to D 23:59:59.
                cal.add( Calendar.DATE, -60 );
                startDate = formatter.format( cal.getTime() ) + " 00:00:00";
                try {
                    final Date d = df.parse(startDate);
                    if (d != null) {
                        cal.setTime(d);}
                    startDate = String.valueOf(cal.getTimeInMillis());

                    final Date d2 = df.parse(endDate);
                    if (d2 != null) {
                        cal.setTime(d2);
                    }

                    endDate = String.valueOf(cal.getTimeInMillis());
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                break;

            case "Last 90 Days":
                cal.add( Calendar.DATE, 0 );
                endDate = formatter.format( cal.getTime() ) + " 23:59:59";

                // Same pattern with a 90-day offset, formatting the end before moving the calendar
                // back.
                cal.add( Calendar.DATE, -90 );
                startDate = formatter.format( cal.getTime() ) + " 00:00:00";
                try {
                    final Date d = df.parse(startDate);
                    if (d != null) {
                        cal.setTime(d);}
                    startDate = String.valueOf(cal.getTimeInMillis());

                    final Date d2 = df.parse(endDate);
                    if (d2 != null) {
                        cal.setTime(d2);
                    }

                    endDate = String.valueOf(cal.getTimeInMillis());
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                break;

            case "Last 180 Days":
                cal.add( Calendar.DATE, 0 );
                endDate = formatter.format( cal.getTime() ) + " 23:59:59";

                // Same pattern with a 180-day offset.
                cal.add( Calendar.DATE, -180 );
                startDate = formatter.format( cal.getTime() ) + " 00:00:00";
                try {
                    final Date d = df.parse(startDate);
                    if (d != null) {
                        cal.setTime(d);}
                    startDate = String.valueOf(cal.getTimeInMillis());

                    final Date d2 = df.parse(endDate);
                    if (d2 != null) {
                        cal.setTime(d2);
                    }

                    endDate = String.valueOf(cal.getTimeInMillis());
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                break;

            case "Last 365 Days":
                cal.add( Calendar.DATE, 0 );
                endDate = formatter.format( cal.getTime() ) + " 23:59:59";
                // Going back 365 days spans the previous year and crosses the year boundary
                // through Calendar.add; in a leap span the start falls one day later than the same
                // date a year ago.
                cal.add( Calendar.DATE, -365 );
                startDate = formatter.format( cal.getTime() ) + " 00:00:00";
                try {
                    final Date d = df.parse(startDate);
                    if (d != null) {
                        cal.setTime(d);}
                    startDate = String.valueOf(cal.getTimeInMillis());

                    final Date d2 = df.parse(endDate);
                    if (d2 != null) {
                        cal.setTime(d2);
                    }
                    endDate = String.valueOf(cal.getTimeInMillis());
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
                break;

        }

        // The permissions are checked again because the picker only checked READ_CALL_LOG. If they
        // are still missing, the range computed above is dropped and nothing syncs until the user
        // starts over.
        getPermissionCall();
        if(flag_call) {
            // Both null and empty count as no number, and either one opens the phone-number dialog
            // before syncing.
            if (myPreference.getData("LOGIN_PHONE_MOBILE") == null || myPreference.getData("LOGIN_PHONE_MOBILE").equals("")) {


                // The dates are copied into new locals because the anonymous class below can only
                // capture effectively final variables, and startDate and endDate are reassigned
                // above.
                String finalStartDate = startDate;
                String finalEndDate = endDate;
                Utils.EnterNumberForCallSMSLog(this, new Utils.Alertdialog_Click() {
                    @Override
                    public void ClickOnYes(String phone, EditText edtNumber) {
                        n_phone_work = phone;
                        // The sync starts only after the number saves; a failed save does nothing,
                        // so the user sees no sync and no error here.
                        Utils.saveUserDetails(CallSMSSettingActivity.this, url, n_phone_work, new Utils.NumberSaveOnProfile() {
                            @Override
                            public void OnSaveEvent(String response) {
                                CallSyncFromHistory(finalStartDate, finalEndDate, spinselected);
                            }

                            @Override
                            public void OnErrorEvent(String error) {

                            }
                        });

                        // This runs right after the save starts, without waiting for it, so
                        // CALL_LOG is stored on and the auto switch is enabled even if the save
                        // later fails.
                        myPreference.saveBooleanData("CALL_LOG", true);
                        if(myPreference.getBooleanData("CALL_LOG_AUTO")){


                            switchAutoCall.setContentDescription(getResources().getString(R.string.on));
                            switchAutoCall.setLabelOn("ON");
                            switchAutoCall.setOn(true);

                        }

                        switchAutoCall.setEnabled(true);
                    }

                    @Override
                    public void ClickOnNo() {
                        // Declining turns logging off and skips the sync entirely.
                        myPreference.saveBooleanData("CALL_LOG", false);


                        switch_call.setContentDescription(getResources().getString(R.string.off));
                        switch_call.setLabelOff("OFF");
                        switch_call.setOn(false);

                        switchAutoCall.setEnabled(false);
                        switchAutoCall.setOn(false);

                    }
                });
            } else {
                // A number is already stored, so the sync starts at once with the computed bounds.
                CallSyncFromHistory(startDate, endDate, spinselected);
            }
        }else{
            getPermissionCall();
        }

    }

    /**
     * Checks the network again at start time, then hands the range label, the two bound strings
     * and a "from" marker to SyncCallHistorySelectedService. Empty bounds, as with "All", are
     * passed on unchanged.
     */
    private void CallSyncFromHistory(String startdate, final String enddate, String spinselected) {
        if (isNetworkAvailable()) {
            Intent serviceIntent = new Intent(this, SyncCallHistorySelectedService.class);
            serviceIntent.putExtra("selected", spinselected);
            serviceIntent.putExtra("startDate", startdate);
            serviceIntent.putExtra("endDate", enddate);
            serviceIntent.putExtra("from", getResources().getString(R.string.sync_call_history));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the platform requires a service started this way to call
                // startForeground soon after it starts.
                startForegroundService(serviceIntent);
            } else {
                // If an earlier version of the SDK,
                // simply call startService()
                startService(serviceIntent);
            }
        } else {
            Utils.Call_Snackbar(this, findViewById(android.R.id.content), getString(R.string.no_internet_desc));
        }
    }

    //Showcase View
    private void FromMainShowCase(){

        // Two steps: lv_sync_call first, then lv_sync_call_history. Each lambda passed last to
        // showcase holds the next step, and the empty lambda ends the chain.
        presentShowCaseView.showcase(this,
                lv_sync_call,
                getResources().getString(R.string.lv_sync_call_Title),
                getResources().getString(R.string.lv_sync_call_Message),
                "lv_sync_call_history", () -> presentShowCaseView.showcase(CallSMSSettingActivity.this,
                                lv_sync_call_history,
                                getResources().getString(R.string.lv_sync_callhistory_Title),
                                getResources().getString(R.string.lv_sync_callhistory_Message),
                                "lv_sync_call", () -> {

                                }));

    }

    private void FromSettingShowcase(){
        // Three settings steps (call log, auto log, list) are chained, and the last one calls
        // FromMainShowCase, so settings mode can run five steps in all.
        presentShowCaseView.showcase(CallSMSSettingActivity.this,
                lv_call_log,
                getResources().getString(R.string.lv_call_log_Title),
                getResources().getString(R.string.lv_call_log_Message),
                "lv_call_log", () -> presentShowCaseView.showcase(CallSMSSettingActivity.this,
                                lv_auto_call_log,
                                getResources().getString(R.string.lv_autocall_log_Title),
                                getResources().getString(R.string.lv_autocall_log_Message),
                                "lv_auto_call_log", () -> presentShowCaseView.showcase(CallSMSSettingActivity.this,
                                                black_white_list,
                                                getResources().getString(R.string.black_white_list_Title),
                                                getResources().getString(R.string.black_white_list_Message),
                                                "black_white_list", () -> FromMainShowCase())));


    }

  //method to return true or false if network is connected or not


    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes before isConnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        HashMap<CharSequence, Boolean> permissionMap = new HashMap<>();
        // Compared by value against the rationale flags below;
        // shouldShowRequestPermissionRationale returns false for a permission the user has blocked
        // from further prompts.
        Boolean isPermissionDenied = false;
        PermissionGroupInfo pgi;
        // Labels are the map keys, so two denied permissions in the same group collapse into one
        // entry, and the later one's rationale value wins.
        for (int i=0;i<grantResults.length;i++){
            if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                try {
                    PackageManager pm = getPackageManager();
                    PermissionInfo pi = pm.getPermissionInfo(permissions[i], 0);
                    pgi = null;
                    // Permissions without a group are left out of the map, and a
                    // NameNotFoundException is only logged, so neither adds to the dialog.
                    if (pi.group != null) {
                        pgi = pm.getPermissionGroupInfo(pi.group, 0);
                    }
                    if (pgi != null) {
                        permissionMap.put(pgi.loadLabel(pm), ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        final List<String> list = new ArrayList<>();
        if (permissionMap.containsValue(isPermissionDenied)){
            for (Map.Entry<CharSequence, Boolean> entry: permissionMap.entrySet()){
                if (entry.getValue().equals(isPermissionDenied)) {
                    list.add(String.valueOf(entry.getKey()));
                }
            }
            // list.toString gives "[X, Y]", and the regex removes every '[', ']' and '.', so the
            // message reads "X, Y".
            AlertDialogCustom.showConfirmationDialog(this, "Permission is denied!", "Please Allow " + list.toString().replaceAll("[\\[.\\]]", "") + " permissions to use this feature", "OK", "Cancel", true, new AlertDialogCustom.VolleyResponseListener() {
                @Override
                public void positiveClickListener() {
                    // OK opens this app's system details page, where blocked permissions can be
                    // granted by hand.
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package",getPackageName(),null));
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingsIntent);
                }

                @Override
                public void negativeClickListener() {
                    // Cancel resets logging to off for code 1, which every request here uses.
                    if (requestCode == 1) {
                        switch_call.setLabelOn("ON");
                        switch_call.setOn(false);
                        switch_call.setLabelOff("OFF");
                        switch_call.setOn(false);
                        myPreference.saveBooleanData("CALL_LOG", false);
                        switchAutoCall.setEnabled(false);
                        switchAutoCall.setOn(false);
                        flag_call = false;
                    }
                }
            });
        }

        // This switch runs whether or not the dialog above was shown, so the state changes here
        // happen before the user answers it.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {


                    // CALL_LOG is stored on and auto logging is enabled but left off, even when
                    // the request came from a sync row; switch_call itself is not changed here.
                    myPreference.saveBooleanData("CALL_LOG", true);
                    switchAutoCall.setEnabled(true);
                    switchAutoCall.setOn(false);
                    flag_call=true;

                } else {
                    // Any denial, or an empty result, stores logging off and turns both switches
                    // off.
                    switch_call.setLabelOn("ON");
                    switch_call.setOn(false);
                    switch_call.setLabelOff("OFF");
                    switch_call.setOn(false);
                    myPreference.saveBooleanData("CALL_LOG", false);
                    switchAutoCall.setEnabled(false);
                    switchAutoCall.setOn(false);
                    flag_call = false;

                }
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the switches from preferences and current permissions, so changes made in
        // system settings while away show up on return, in both modes.
        SetCallSmsSwitches();
        //Clear Intercom Screen
        Utils.intercomObjectVisibility(false,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels requests still pending in both API clients for this activity when it stops being
        // visible.
        callLogAPI.cancelRequest(this);
        setEntry.cancelRequest(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismisses any dialog opened through AlertDialogCustom for this activity before
        // finishing.
        AlertDialogCustom.dismissDialog(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passes true, reversing the false passed to Utils.intercomObjectVisibility in onCreate
        // and onResume.
        Utils.intercomObjectVisibility(true,this);
    }
}
