package com.valneza.enjaycrm.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.FromHtml;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.Calendar;

public class AboutUsFragment extends Fragment {

    MySharedPreference myPreference;

    public AboutUsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getContext());

        if (getActivity() != null) {
            // The theme is stored as an int resource id under "Theme" and is applied in onCreate,
            // which runs before onCreateView.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("About Us");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View aboutusview = inflater.inflate(R.layout.activity_about_us, container, false);

        TextView appName = aboutusview.findViewById(R.id.tvAppVersion);
        TextView copyrightText = aboutusview.findViewById(R.id.copyright_message_txt);
        ImageView crmImage = aboutusview.findViewById(R.id.image_aboutus);
        TextView crm_name = aboutusview.findViewById(R.id.crmName);
        TextView crm_desc = aboutusview.findViewById(R.id.crmdescription);
        // Blank tags for module, record id and record name are set before Utils.addReadMore may
        // receive this view.
        crm_desc.setTag(R.id.relate_module, "");
        crm_desc.setTag(R.id.record_id, "");
        crm_desc.setTag(R.id.record_name, "");

        // The end year is read from Calendar at runtime. Html.fromHtml turns the anchor into a
        // link span, and LinkMovementMethod makes that span tappable.
        String message = "Copyright \u00a9 2019 \u2013 " + Calendar.getInstance().get(Calendar.YEAR)
                + " <a href=\"http://www.vendor.example\">Acme Software Co </a>.\n All Rights Reserved.";
        copyrightText.setText(Html.fromHtml(message));
        copyrightText.setMovementMethod(LinkMovementMethod.getInstance());

        if (!myPreference.getData("crm_description").isEmpty()) {
            crm_desc.setText(myPreference.getData("crm_description"));
            // Posting defers the length check until the view holds the text. For example, a
            // 450-character description is passed to Utils.addReadMore, while a 299-character one
            // stays as set.
            crm_desc.post(() -> {
                String descText = crm_desc.getText().toString();
                if (descText.length() >= 300) {
                    crm_desc.setTag(R.id.view_type, "");
                    Utils.addReadMore(getActivity(), descText, crm_desc);
                }
            });
        } else {
            // With no description, both the heading view and the text view are hidden, so no empty
            // section shows.
            aboutusview.findViewById(R.id.desc).setVisibility(View.GONE);
            crm_desc.setVisibility(View.GONE);
        }
        try {
            if (getActivity() != null) {
                String appURL = "https://play.google.com/store/apps/details?id=com.valneza.enjaycrm.activity";
                // When the app name contains a particular word, the link comes from the stored
                // "bitly_app_update_url" value instead of the fixed URL. That value may be null or
                // empty, and the check below handles both cases.
                if (getString(R.string.app_name).contains("Sukam"))
                    appURL = myPreference.getData("bitly_app_update_url");

                IconicsTextView shareIcon = aboutusview.findViewById(R.id.share_icon);
                if (appURL != null && !appURL.isEmpty()) {

                    appName.setText(Html.fromHtml("<a href='" + appURL + "'> " + getResources().getString(R.string.app_name) +
                            " 8.0.3 </a>"));
                    appName.setMovementMethod(LinkMovementMethod.getInstance());
                    shareIcon.setVisibility(View.VISIBLE);

                    // appURL is reassigned above, so the lambda cannot capture it; this
                    // effectively final copy is captured instead.
                    String newAppURL = appURL;

                    shareIcon.setOnClickListener(view -> {
                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, newAppURL);
                            startActivity(Intent.createChooser(sharingIntent, "choose one"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    appName.setText(getResources().getString(R.string.app_name) + " 8.0.3");
                }
                // A logo is decoded only when a CRM name is stored. The "crm-logo" value goes
                // through FromHtml.getText, then Base64 to bytes, then BitmapFactory. If the bytes
                // are not an image, bmp is null and the default image stays.
                if (!myPreference.getData("crm_name").equals("") && !myPreference.getData("crm_name").isEmpty()) {
                    String encodedString = FromHtml.getText(myPreference.getData("crm-logo"));

                    byte[] imageAsBytes = Base64.decode(encodedString, Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    if (bmp != null) {
                        // The scaled copy keeps the bitmap's own width and height, so its size is
                        // unchanged.
                        crmImage.setImageDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true)));
                    }
                    crm_name.setText(myPreference.getData("crm_name"));
                } else {
                    // With no stored CRM name, the app's own name is shown.
                    crm_name.setText(getResources().getString(R.string.app_name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView loginUrl = aboutusview.findViewById(R.id.txt_url);
        loginUrl.setText(myPreference.getData("LOGIN_URL"));

        return aboutusview;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes any items the host activity added, so none show on this
        // screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
