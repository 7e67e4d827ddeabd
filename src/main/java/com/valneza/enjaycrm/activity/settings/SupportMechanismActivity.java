/*
 * Builds a screen that lists the support channels from a string array and turns a tap on a row
 * into one action: an e-mail composed through Utils, a phone dial through Utils, or a web page
 * opened with an ACTION_VIEW intent. The theme and the screen-security setting are read from
 * MySharedPreference before any view is built.
 */
package com.valneza.enjaycrm.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * The ways to reach support, from the Settings "Support" row: e-mail the support team, call it,
 * or raise a ticket on the support site (the same addresses as the help screens).
 */
public class SupportMechanismActivity extends AppCompatActivity {

    MySharedPreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme is set before setContentView because only views inflated after setTheme take
        // on the stored theme.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_support_mechanism);

        // When the stored flag is true, FLAG_SECURE keeps the screen out of screenshots and out of
        // the recent-apps preview.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help_support);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        // The back arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ListView list = findViewById(R.id.list_support);
        String[] rows = getResources().getStringArray(R.array.support_mechanisms);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Row positions follow the order of R.array.support_mechanisms, so reordering that
            // array changes which action a row runs; a position above 2 does nothing.
            switch (position) {
                case 0:
                    // The subject ends with the stored SITE_URL value.
                    Utils.SendMailUsingGmailAPP(this, "support@crm-vendor.example", "", "", "Support request from " + myPreference.getData("SITE_URL"), "");
                    break;
                case 1:
                    Utils.ClickToDialPhone(this, "5550123456", "5550123456", "", "");
                    break;
                case 2:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.http_support_valneza_com))));
                    break;
            }
        });
    }
}
