package com.valneza.enjaycrm.activity.others;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

public class RateUsDialog extends AppCompatActivity {

    Button rate_us_button;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MySharedPreference myPreference = MySharedPreference.getInstance(RateUsDialog.this);

        int theme = myPreference.getDataInt("Theme");
        // The theme has to be set before setContentView so the layout inflates with the user's
        // stored style rather than the manifest default.
        setTheme(theme);
        setContentView(R.layout.activity_rate_us_dialog);

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        rate_us_button = findViewById(R.id.rateus);
        rate_us_button.setOnClickListener(v -> {
            try {
                // The URI is built from the running package name. If no installed app handles the
                // market scheme, ActivityNotFoundException is swallowed and the tap simply does
                // nothing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException ignored) {
            }
        });

    }
}
