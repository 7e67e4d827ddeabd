/*
 * Lets the user choose between WhatsApp and WhatsApp Business, kept as two preference flags that
 * the toggle handlers set as opposites. On first open, when both flags are false, Messenger is
 * switched on. The two LabeledSwitch widgets are set from the stored flags, and toggling either
 * one rewrites both switches and both flags. It also records a manual-choice flag and sends an
 * Intercom event carrying both values.
 */
package com.valneza.enjaycrm.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;
import java.util.Map;

public class WhatsAppSettingActivity extends AppCompatActivity {
    MySharedPreference myPreference;
    LabeledSwitch switch_Whatsapp;
    LabeledSwitch switch_whatsapp_B;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.settings_whatsapp);
        // FLAG_SECURE keeps this screen out of screenshots and the recent-apps preview when the
        // secure-screen preference is set.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        toolbar.setTitle("WhatsApp Settings ");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        IconicsDrawable iconDrawable = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15);
        toolbar.setNavigationIcon(iconDrawable);
        toolbar.setNavigationOnClickListener((View.OnClickListener) v -> {
            onBackPressed();
        });

        switch_Whatsapp = findViewById(R.id.switchwhtsapp);
        switch_whatsapp_B = findViewById(R.id.switchwhtsap_B);
        // Default for a fresh install: with neither flag set, WhatsApp Messenger becomes the
        // selected option, so one of the two is always true after this block.
        if (myPreference.getBooleanData("WHATSAPP_BUSINESS")==false && myPreference.getBooleanData("WHATSAPP_MESSENGER") == false)
        {
            myPreference.saveBooleanData( "WHATSAPP_MESSENGER", true);
            myPreference.saveBooleanData( "WHATSAPP_BUSINESS", false);
        }

        // This block and the next both write both switches, so the second one decides what is
        // shown. With Business stored true and Messenger false, this block turns Business on and
        // the next block's else branch keeps it on. With Messenger true, both blocks end with
        // Messenger on.
        if (myPreference.getBooleanData("WHATSAPP_BUSINESS"))
        {
            switch_whatsapp_B.setLabelOn("ON");
            switch_whatsapp_B.setContentDescription(getResources().getString(R.string.no));
            switch_whatsapp_B.setOn(true);
            switch_Whatsapp.setLabelOn("OFF");
            switch_Whatsapp.setOn(false);

        } else {
            switch_Whatsapp.setLabelOff("ON");
            switch_Whatsapp.setContentDescription(getResources().getString(R.string.no));
            switch_Whatsapp.setOn(true);
            switch_whatsapp_B.setLabelOff("OFF");
            switch_whatsapp_B.setContentDescription(getResources().getString(R.string.off));
            switch_whatsapp_B.setOn(false);
        }
        if (myPreference.getBooleanData("WHATSAPP_MESSENGER"))
        {
            switch_Whatsapp.setLabelOff("ON");
            switch_Whatsapp.setContentDescription(getResources().getString(R.string.no));
            switch_Whatsapp.setOn(true);
            switch_whatsapp_B.setLabelOff("OFF");
            switch_whatsapp_B.setContentDescription(getResources().getString(R.string.off));
            switch_whatsapp_B.setOn(false);

        } else {
            switch_Whatsapp.setLabelOff("OFF");
            switch_Whatsapp.setContentDescription(getResources().getString(R.string.off));
            switch_Whatsapp.setOn(false);
            switch_whatsapp_B.setLabelOff("ON");
            switch_whatsapp_B.setContentDescription(getResources().getString(R.string.on));
            switch_whatsapp_B.setOn(true);
        }

        // Business switch handler: on selects Business and turns Messenger off; off does the
        // reverse. Both flags are always written as opposites, and the manual-choice flag is set
        // to true on every toggle.
        switch_whatsapp_B.setOnToggledListener((labeledSwitch, b) -> {
            myPreference.saveBooleanData( "WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE",true);
            if (b) {
                switch_Whatsapp.setLabelOff("OFF");
                switch_Whatsapp.setContentDescription(getResources().getString(R.string.off));
                switch_Whatsapp.setOn(false);
                switch_whatsapp_B.setLabelOff("ON");
                switch_whatsapp_B.setContentDescription(getResources().getString(R.string.on));
                switch_whatsapp_B.setOn(true);
                myPreference.saveBooleanData( "WHATSAPP_BUSINESS", true);
                myPreference.saveBooleanData( "WHATSAPP_MESSENGER", false);

            } else {
                switch_Whatsapp.setLabelOff("ON");
                switch_Whatsapp.setContentDescription(getResources().getString(R.string.no));
                switch_Whatsapp.setOn(true);
                switch_whatsapp_B.setLabelOff("OFF");
                switch_whatsapp_B.setContentDescription(getResources().getString(R.string.off));
                switch_whatsapp_B.setOn(false);
                myPreference.saveBooleanData( "WHATSAPP_BUSINESS", false);
                myPreference.saveBooleanData( "WHATSAPP_MESSENGER", true);
            }
            // The event reads the flags back from preferences after saving, so it reports the
            // stored selection.
            Map<String, Object> map = new HashMap<>();
            map.put("Whatsapp", myPreference.getBooleanData("WHATSAPP_MESSENGER"));
            map.put("business_whatsapp", myPreference.getBooleanData("WHATSAPP_BUSINESS"));
            Intercom.client().logEvent("Lat-App-WhatsApp-Select", map);


        });
        // Messenger switch handler, the mirror of the Business one: on selects Messenger and
        // clears Business, off selects Business. The same manual-choice flag and analytics event
        // follow.
        switch_Whatsapp.setOnToggledListener((labeledSwitch, b) -> {
            myPreference.saveBooleanData( "WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE",true);
            if (b) {
                switch_whatsapp_B.setLabelOff("OFF");
                switch_whatsapp_B.setContentDescription(getResources().getString(R.string.off));
                switch_whatsapp_B.setOn(false);
                switch_Whatsapp.setLabelOff("ON");
                switch_Whatsapp.setContentDescription(getResources().getString(R.string.on));
                switch_Whatsapp.setOn(true);

                myPreference.saveBooleanData( "WHATSAPP_BUSINESS", false);
                myPreference.saveBooleanData( "WHATSAPP_MESSENGER", true);
            } else {
                switch_whatsapp_B.setLabelOff("ON");
                switch_whatsapp_B.setContentDescription(getResources().getString(R.string.no));
                switch_whatsapp_B.setOn(true);
                switch_Whatsapp.setLabelOff("OFF");
                switch_Whatsapp.setContentDescription(getResources().getString(R.string.off));
                switch_Whatsapp.setOn(false);
                myPreference.saveBooleanData( "WHATSAPP_BUSINESS", true);
                myPreference.saveBooleanData( "WHATSAPP_MESSENGER", false);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("Whatsapp", myPreference.getBooleanData("WHATSAPP_MESSENGER"));
            map.put("business_whatsapp", myPreference.getBooleanData("WHATSAPP_BUSINESS"));
            Intercom.client().logEvent("Lat-App-WhatsApp-Select", map);


        });
    }


}
