/*
 * Shows and saves the chatbot auto-responder settings held in MySharedPreference. onCreate reads
 * the stored booleans and interval into the switches and the text field, then attaches listeners
 * that write each change straight back. onResume reads the system list of enabled notification
 * listeners. It saves KEY_AUTO_RESPONDER as true only when that list names this package and flag
 * is set, and it clears both responder keys whenever the package is missing. The group switch
 * depends on the stored KEY_AUTO_RESPONDER value, and the responder and group toggles each log an
 * Intercom event carrying both stored values.
 */
package com.valneza.enjaycrm.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.ToastMsgCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

public class AutomationSettingActivity extends AppCompatActivity {

    MySharedPreference myPreference;
    LabeledSwitch switchResponder, switchAutoGroup;
    EditText edt_whatsapp_interval;
    /**
     * Set only when the user turns the responder on and is sent to notification-access settings.
     * onResume then saves KEY_AUTO_RESPONDER as true, but only if access was actually granted. It
     * is reset to false when the user turns the responder off.
     */
    boolean flag = false;
    LabeledSwitch switchwhtsap_B, switchwhtsapp;
    CardView WA_WAB_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The stored theme is applied after super.onCreate but before setContentView, so the
        // layout is inflated with it; moving it after setContentView would leave the views in the
        // default theme.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_automation_setting);

        // init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("ChatBot Settings");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.white).sizeDp(15));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        switchResponder = (LabeledSwitch) findViewById(R.id.switch_whatsapp_autoresponder);
        switchAutoGroup = findViewById(R.id.switch_whatsapp_autoresponder_group);
        edt_whatsapp_interval = findViewById(R.id.edt_whatsapp_interval);
        WA_WAB_card = findViewById(R.id.WA_WAB_card);
        switchwhtsap_B = (LabeledSwitch) findViewById(R.id.switchwhtsap_B);
        switchwhtsapp = (LabeledSwitch) findViewById(R.id.switchwhtsapp);


        // When the business package is absent, the business card is hidden and the messenger
        // chatbot is saved as enabled. That write runs on every open, so it overwrites a false
        // value the user saved earlier.
        if (Utility.appInstalledOrNot("com.whatsapp.w4b", AutomationSettingActivity.this)) {

            WA_WAB_card.setVisibility(View.VISIBLE);
            if (myPreference.getBooleanData("KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE")) {
                switchwhtsap_B.setOn(true);
                switchwhtsap_B.setLabelOn("ON");
            } else {
                switchwhtsap_B.setOn(false);
                switchwhtsap_B.setLabelOn("OFF");
            }

            if (myPreference.getBooleanData("WHATSAPP_MESSENGER_CHATBOT_ENABLE")) {
                switchwhtsapp.setOn(true);
                switchwhtsapp.setLabelOn("ON");
            } else {
                switchwhtsapp.setOn(false);
                switchwhtsapp.setLabelOn("OFF");
            }
        } else {
            WA_WAB_card.setVisibility(View.GONE);
            myPreference.saveBooleanData("WHATSAPP_MESSENGER_CHATBOT_ENABLE", true);
            switchwhtsapp.setOn(true);
            switchwhtsapp.setLabelOn("ON");
        }

        if (myPreference.getBooleanData("KEY_AUTO_RESPONDER")) {
            switchResponder.setOn(true);
            switchResponder.setLabelOn("ON");
        } else {
            switchResponder.setOn(false);
            switchResponder.setLabelOn("OFF");
        }

        // If the responder is off, the group key is saved as false first, so the read below also
        // yields false. The group switch can therefore never open as ON while the responder is
        // OFF.
        if (!switchResponder.isOn()) {
            switchAutoGroup.setOn(false);
            switchAutoGroup.setLabelOn("OFF");
            myPreference.saveBooleanData("KEY_AUTO_RESPONDER_GROUP", false);
        }

        if (myPreference.getBooleanData("KEY_AUTO_RESPONDER_GROUP")) {
            switchAutoGroup.setOn(true);
            switchAutoGroup.setLabelOn("ON");
        } else {
            switchAutoGroup.setOn(false);
            switchAutoGroup.setLabelOn("OFF");
        }

        // Only a non-null, non-empty stored interval fills the field. The text is set before the
        // watcher below is attached, so restoring it does not trigger a save.
        if (myPreference.getData("KEY_AUTO_RESPONDER_INTERVAL") != null
                && !myPreference.getData("KEY_AUTO_RESPONDER_INTERVAL").isEmpty()) {
            edt_whatsapp_interval.setText(myPreference.getData("KEY_AUTO_RESPONDER_INTERVAL"));
        }

        edt_whatsapp_interval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is saved with no parsing or range check. Clearing the field saves
                // an empty string, which the check above then skips on the next open, leaving the
                // field blank.
                myPreference.saveData("KEY_AUTO_RESPONDER_INTERVAL", edt_whatsapp_interval.getText().toString());
            }
        });

        switchResponder.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                // Turning the switch on does not save KEY_AUTO_RESPONDER here. It only opens the
                // notification-access screen and sets flag, and onResume saves the key once the
                // user returns with access granted.
                if (isOn) {
                    ToastMsgCustom.ShowInfoMsg(getBaseContext(), "Please Enable Notification Access");
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    flag = true;
                } else {
                    flag = false;
                    switchResponder.setOn(false);
                    switchResponder.setLabelOn("OFF");

                    switchAutoGroup.setOn(false);
                    switchAutoGroup.setLabelOn("OFF");
                    myPreference.saveBooleanData("KEY_AUTO_RESPONDER", false);
                    myPreference.saveBooleanData("KEY_AUTO_RESPONDER_GROUP", false);
                }
                // The map reads the stored values, not the switch. Right after switching on,
                // KEY_AUTO_RESPONDER still holds its old value, which is false unless it was
                // already on, so the event reports that old value.
                Map<String, Object> map = new HashMap<>();
                map.put("KEY_AUTO_RESPONDER", myPreference.getBooleanData("KEY_AUTO_RESPONDER"));
                map.put("KEY_AUTO_RESPONDER_GROUP", myPreference.getBooleanData("KEY_AUTO_RESPONDER_GROUP"));
                Intercom.client().logEvent("Lat-App-Rule_Engine-IsON", map);
            }
        });

        switchAutoGroup.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    // The check uses the stored key rather than switchResponder.isOn(). While the
                    // user is away granting access, the responder switch can show ON with the key
                    // still false, and the group toggle is refused and reset to OFF.
                    if (myPreference.getBooleanData("KEY_AUTO_RESPONDER")) {
                        switchAutoGroup.setOn(true);
                        switchAutoGroup.setLabelOn("ON");
                        myPreference.saveBooleanData("KEY_AUTO_RESPONDER_GROUP", true);
                    } else {
                        ToastMsgCustom.ShowInfoMsg(getBaseContext(), "Please enable ChatBot");
                        switchAutoGroup.setOn(false);
                        switchAutoGroup.setLabelOn("OFF");
                        myPreference.saveBooleanData("KEY_AUTO_RESPONDER_GROUP", false);
                    }
                } else {
                    switchAutoGroup.setOn(false);
                    switchAutoGroup.setLabelOn("OFF");
                    myPreference.saveBooleanData("KEY_AUTO_RESPONDER_GROUP", false);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("KEY_AUTO_RESPONDER", myPreference.getBooleanData("KEY_AUTO_RESPONDER"));
                map.put("KEY_AUTO_RESPONDER_GROUP", myPreference.getBooleanData("KEY_AUTO_RESPONDER_GROUP"));
                Intercom.client().logEvent("Lat-App-Rule_Engine-IsON", map);
            }
        });

        switchwhtsapp.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                // Any toggle of either WhatsApp switch, on or off, saves this manual flag as true.
                // Nothing on this screen ever sets it back to false.
                myPreference.saveBooleanData("WHATSAPP_CHATBOT_IS_MANUALLY_ENABLE", true);
                if (isOn) {
                    switchwhtsapp.setOn(true);
                    switchwhtsapp.setLabelOn("ON");
                    myPreference.saveBooleanData("WHATSAPP_MESSENGER_CHATBOT_ENABLE", true);
                } else {
                    switchwhtsapp.setOn(false);
                    switchwhtsapp.setLabelOn("OFF");
                    myPreference.saveBooleanData("WHATSAPP_MESSENGER_CHATBOT_ENABLE", false);
                }
            }
        });

        // This listener mirrors the messenger one above but writes the business chatbot key.
        switchwhtsap_B.setOnToggledListener((toggleableView, isOn) -> {
            myPreference.saveBooleanData("WHATSAPP_CHATBOT_IS_MANUALLY_ENABLE", true);
            if (isOn) {
                switchwhtsap_B.setOn(true);
                switchwhtsap_B.setLabelOn("ON");
                myPreference.saveBooleanData("KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE", true);
            } else {
                switchwhtsap_B.setOn(false);
                switchwhtsap_B.setLabelOn("OFF");
                myPreference.saveBooleanData("KEY_WHATSAPP_BUSINESS_CHATBOT_ENABLE", false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from the settings lookup or the preference writes is printed and ignored,
        // leaving the switches as they were.
        try {
            if (!isDestroyed()) {
                // The setting lists the enabled listener components. The contains test is a plain
                // substring match on the package name, and a null result counts as no access.
                String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                if (enabledListeners != null && enabledListeners.contains(getPackageName())) {

                    // flag is true only after the user switched the responder on in this screen,
                    // so access granted outside that path does not by itself turn the key on. The
                    // else branch only sets the switch ON when the stored value is true and never
                    // switches it off.
                    if (flag) {
                        myPreference.saveBooleanData("KEY_AUTO_RESPONDER", true);
                        switchResponder.setOn(true);
                        switchResponder.setLabelOn("ON");
                    } else {
                        if (myPreference.getBooleanData("KEY_AUTO_RESPONDER")) {
                            switchResponder.setOn(true);
                            switchResponder.setLabelOn("ON");
                        }
                    }
                } else {
                    // Without access, both keys are cleared and both switches shown OFF, including
                    // the case where the user just switched the responder on. flag is not reset
                    // here, so a later resume with access granted still saves the responder as
                    // true.
                    myPreference.saveBooleanData("KEY_AUTO_RESPONDER", false);
                    myPreference.saveBooleanData("KEY_AUTO_RESPONDER_GROUP", false);
                    switchResponder.setOn(false);
                    switchResponder.setLabelOn("OFF");

                    switchAutoGroup.setOn(false);
                    switchAutoGroup.setLabelOn("OFF");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
