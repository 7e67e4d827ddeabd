/*
 * Collects free-text feedback and hands it to a mail helper, then closes the screen. The theme and
 * the screen-security flag are read from the shared preference singleton before the layout is
 * shown. The send button checks the text, builds a subject from the stored login first and last
 * names, the stored site URL and the build's version name, and passes both to the helper.
 */
package com.valneza.enjaycrm.activity.others;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.BuildConfig;
import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Feedback from the help screens: the user writes a few lines and they go to the support team by
 * e-mail, with the user, the CRM and the app version in the subject.
 */
public class ActivityFeedback extends AppCompatActivity {

    MySharedPreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The theme is set before setContentView so the inflated views use it. Calling it
        // afterwards would leave the layout in the default theme.
        setTheme(myPreference.getDataInt("Theme"));
        setContentView(R.layout.activity_feedback);

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            // FLAG_SECURE blocks screenshots and hides the window in recent-apps previews, but
            // only when the stored flag is true.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.feedback);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.colorWhite).sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        EditText et_feedback = findViewById(R.id.et_feedback);
        Button btn_send = findViewById(R.id.btn_send_feedback);
        btn_send.setOnClickListener(view -> {
            // Trimming makes input of only spaces count as empty. That case marks the field with
            // an error and sends nothing.
            String text = et_feedback.getText().toString().trim();
            if (text.isEmpty()) {
                et_feedback.setError(getString(R.string.valid_data));
                return;
            }
            String subject = "Feedback of " + myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData("LOGIN_LNAME")
                    + " from " + myPreference.getData("SITE_URL") + " - v" + BuildConfig.VERSION_NAME;
            Utils.SendMailUsingGmailAPP(this, "support@crm-vendor.example", "", "", subject, text);
            // The screen closes as soon as the helper call returns.
            finish();
        });
    }
}
