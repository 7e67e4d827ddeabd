/*
 * Shows a fixed License Expired screen with a white toolbar title and a back arrow. The theme and
 * the optional screen-capture block are taken from MySharedPreference before the layout is shown.
 */
package com.valneza.enjaycrm.activity.others;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

public class ActivityUserExpired extends AppCompatActivity {

    MySharedPreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme must be set before setContentView for the inflated views to use it.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_user_expired);

        // When APP_SCREEN_SECURED is true, FLAG_SECURE stops screenshots and recording of this
        // screen.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("License Expired");
        // The title is set on the Toolbar before it becomes the action bar.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));

        // The toolbar arrow behaves exactly like the system back button, so this screen offers no
        // other way forward.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

}
