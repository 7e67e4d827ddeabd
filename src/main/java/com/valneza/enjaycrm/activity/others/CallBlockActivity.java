/*
 * Shows a screen titled "Number List" with two tabs, WHITE (Always) and BLACK (Never), each backed
 * by a CallBlockFragment built from its tab index and label. The ViewPager's adapter creates those
 * fragments, and the TabLayout takes its tab titles from the adapter. Permission results are
 * passed on to Utils.
 */
package com.valneza.enjaycrm.activity.others;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.fragment.CallBlockFragment;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

public class CallBlockActivity extends AppCompatActivity {

    /**
     * Tab labels in tab order. The array length sets the tab count, and each index is passed to
     * the fragment for that tab.
     */
    final String[] strings = new String[]{"WHITE (Always)",
            "BLACK (Never)"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MySharedPreference myPreference =  MySharedPreference.getInstance(CallBlockActivity.this);
        // The stored theme is applied before setContentView so that the layout is inflated with
        // it.
        setTheme(myPreference.getDataInt("Theme") );

        setContentView(R.layout.activity_call_block);
        boolean SecurityRequired= myPreference.getBooleanData("APP_SCREEN_SECURED");
        if(SecurityRequired) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Number List");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(CallBlockActivity.this, R.color.colorWhite));



        toolbar.setNavigationIcon(
                new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left)
                        .colorRes(R.color.colorWhite).sizeDp(15));

        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });



        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(1);
        TabLayout tabLayout = findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            // Only the visible tab's fragment is moved to the resumed state; the other stays
            // started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public Fragment getItem(int i) {

            // A new fragment is made for each index the pager asks for. The label for index 0 is
            // "WHITE (Always)".
            return CallBlockFragment.newInstance(i, strings[i]);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The title is read back from a freshly built fragment's arguments, under the key
            // "pageTitle".
            return getItem(position).getArguments().getString("pageTitle");
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are forwarded so the permission handling in Utils runs for requests made
        // from this screen.
        Utils.onRequestPermissionsResult(CallBlockActivity.this,requestCode,permissions,grantResults);
    }
}
