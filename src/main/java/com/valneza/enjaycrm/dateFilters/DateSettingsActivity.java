/*
 * Shows six date-filter groups (DAY, WEEK, MONTH, QUARTER, YEAR, CUSTOM) as tabs over a ViewPager,
 * with one DayFragment per tab, for the dashboard named by the "dashboardType" extra. "Periodic"
 * and "Report" use their own preference keys, and any other value uses the RESULT keys. On open,
 * the saved filter for that dashboard decides which tab is shown first. Leaving by back or up runs
 * StartEndDateCustom, which saves the selected filter and returns RESULT_OK with a "refresh"
 * extra. The save menu item first checks the custom start and end dates and keeps the screen open,
 * with a warning, when they are missing or in the wrong order.
 */
package com.valneza.enjaycrm.dateFilters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.AlertDialogCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSettingsActivity extends AppCompatActivity {

    String[] strings;
    MySharedPreference myPreference;
    TabLayout tabLayout;
    private String custom_type;
    private String start_date;
    private String end_date;
    private Date Date_start;
    private Date Date_end;
    /**
     * Chooses which set of preference keys is read and written: "Periodic", "Report", or the
     * RESULT keys for anything else.
     */
    private String dashboardType;
    /**
     * Position of the last tab the user selected; position 5 is CUSTOM in strings.
     */
    private int selectedTab;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(this);
        // The saved theme is set before setContentView so the inflated views pick it up.
        setTheme(myPreference.getDataInt("Theme"));

        setContentView(R.layout.activity_date_settings);
        // Prevent screenshot or mirroring the contents, grays out when task manager opens
        if ( myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            );
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Date Settings");
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.colorWhite)
                .sizeDp(15)
        );
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Passed to every DayFragment through the adapter so each page reads the keys for the same
        // dashboard.
        dashboardType = getIntent().getStringExtra("dashboardType");


        // Tab order matters: DayFragment looks up its filter list by these titles, and
        // StartEndDateCustom treats position 5 as CUSTOM.
        strings = new String[]{"DAY", "WEEK", "MONTH", "QUARTER", "YEAR", "CUSTOM"};
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), dashboardType));

        String temp;
        // Any saved value not matched by the switch below leaves this as "DAY", so the first tab
        // opens.
        String type = "DAY";
        if ( "Periodic".equals(dashboardType) ) {
            temp = myPreference.getData("SELECTED_DATE_FILTER_PERIODIC");
        } else if ( "Report".equals(dashboardType) ) {
            temp = myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT");
        } else {
            temp = myPreference.getData("SELECTED_DATE_FILTER_RESULT");
        }
        // Maps the saved filter key to the group that holds it. For example, "DATE_LAST_QUARTER"
        // gives "QUARTER", which the loop below finds at index 3.
        switch ( temp ) {
            case "DATE_TODAY":
            case "DATE_YESTERDAY":
                type = "DAY";
                break;

            case "DATE_LAST_7_DAYS":
            case "DATE_THIS_WEEK":
            case "DATE_LAST_WEEK":
                type = "WEEK";
                break;

            case "DATE_LAST_30_DAYS":
            case "DATE_THIS_MONTH":
            case "DATE_LAST_MONTH":
                type = "MONTH";
                break;

            case "DATE_THIS_QUARTER":
            case "DATE_LAST_QUARTER":
                type = "QUARTER";
                break;

            case "DATE_THIS_YEAR":
            case "DATE_LAST_YEAR":
            case "DATE_CURRENT_FINANCIAL_YEAR":
            case "DATE_PREVIOUS_FINANCIAL_YEAR":
                type = "YEAR";
                break;

            case "DATE_CUSTOM":
                type = "CUSTOM";
                break;
        }
        // Opens the pager on the tab whose title equals the group found above.
        for ( int i = 0; i < strings.length; i++ ) {
            if ( strings[i].equals(type) ) {
                viewPager.setCurrentItem(i);
            }
        }

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // This listener is attached after the initial setCurrentItem, so the tab opened at start
        // is not recorded in selectedTab; it stays 0 until the user selects a tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener ( ) {
            @Override
            public void onTabSelected ( TabLayout.Tab tab ) {
                viewPager.setCurrentItem(tab.getPosition());
                selectedTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected ( TabLayout.Tab tab ) {

            }

            @Override
            public void onTabReselected ( TabLayout.Tab tab ) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        if ( item.getItemId() == R.id.save ) {
            // Validates the custom dates and may close the screen through onBackPressed, which
            // sets saveClick to false.
            CallonBackPressed();
            // Runs after CallonBackPressed so that it overrides the false written by
            // onBackPressed, leaving saveClick true after a save.
            myPreference.saveBooleanData("saveClick", true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp ( ) {
        onBackPressed();
        myPreference.saveBooleanData("saveClick", false);
        return true;
    }

    @Override
    public void onBackPressed ( ) {
        // Saves the selected filter for this dashboard before the result is sent back.
        StartEndDateCustom();
        myPreference.saveBooleanData("saveClick", false);
        Intent intent = new Intent();
        // The caller receives RESULT_OK with refresh=true on every exit through here, whether or
        // not the user saved.
        intent.putExtra("refresh", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one DayFragment per title in strings. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
     * only the visible page reaches onResume, so only that page's adapter is refreshed there.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        final String dashboardType;

        MyPagerAdapter ( FragmentManager fragmentManager, String dashboardType ) {
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.dashboardType = dashboardType;
        }

        @Override
        public int getCount ( ) {
            return strings.length;
        }

        @Override
        public Fragment getItem ( int position ) {
            return DayFragment.newInstance(position, strings[position], dashboardType);
        }

        @Override
        public CharSequence getPageTitle ( int position ) {
            // Builds a fresh fragment just to read its "pageTitle" argument, which is always
            // strings[position].
            return getItem(position).getArguments().getString("pageTitle");
        }
    }

    /**
     * Loads the custom start date, end date and selected filter for the current dashboard, forces
     * the filter to DATE_CUSTOM when the CUSTOM tab was last selected, writes the filter back,
     * then parses both dates.
     */
    private void StartEndDateCustom ( ) {
        if ( "Periodic".equals(dashboardType) ) {
            start_date = myPreference.getData("DATE_CUSTOM_START_DATE_PERIODIC");
            end_date = myPreference.getData("DATE_CUSTOM_END_DATE_PERIODIC");
            custom_type = myPreference.getData("SELECTED_DATE_FILTER_PERIODIC");
        } else if ( "Report".equals(dashboardType) ) {
            start_date = myPreference.getData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT");
            end_date = myPreference.getData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT");
            custom_type = myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT");
        } else {
            start_date = myPreference.getData("DATE_CUSTOM_START_DATE_RESULT");
            end_date = myPreference.getData("DATE_CUSTOM_END_DATE_RESULT");
            custom_type = myPreference.getData("SELECTED_DATE_FILTER_RESULT");
        }

        // A filter picked on another tab is kept as saved; only the CUSTOM tab switches the saved
        // filter to DATE_CUSTOM.
        if ( selectedTab == 5 ) {
            if ( ! custom_type.equals("DATE_CUSTOM") ) {
                custom_type = "DATE_CUSTOM";
            }
        }

        if ( "Periodic".equals(dashboardType) ) {
            myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", custom_type);
        } else if ( "Report".equals(dashboardType) ) {
            myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT", custom_type);
        } else {
            myPreference.saveData("SELECTED_DATE_FILTER_RESULT", custom_type);
        }

        // Dates are stored as yyyy-MM-dd text. If the start date fails to parse, the end date is
        // skipped, and both Date fields keep their earlier values (null on first use).
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date_start = dateFormat.parse(start_date);
            Date_end = dateFormat.parse(end_date);
        } catch ( ParseException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether save may close the screen. Non-custom filters always close it. A custom
     * filter closes it only when both dates parsed, both strings are non-empty and start is not
     * after end.
     */
    private void CallonBackPressed ( ) {
        StartEndDateCustom();

        if ( custom_type.equals("DATE_CUSTOM") && ( Date_start == null || Date_end == null || start_date.isEmpty() || end_date.isEmpty() ) ) {
            String alertMessage;
            // Because && binds tighter than ||, the general alert shows when either date failed to
            // parse or both strings are empty.
            if ( Date_start == null || Date_end == null || start_date.equals("") && end_date.equals("") ) {
                alertMessage = getResources().getString(R.string.periodic_result_date_alert);
            } else {
                // Only one string is empty here: a non-empty end date means the start is missing,
                // otherwise the end is missing.
                alertMessage = ! end_date.equals("")
                        ? getResources().getString(R.string.periodic_result_start_date_alert)
                        : getResources().getString(R.string.periodic_result_end_date_alert);
            }
            AlertDialogCustom.showWarningDialog(DateSettingsActivity.this, "OK", "",
                    getResources().getString(R.string.warning), alertMessage,
                    true, new AlertDialogCustom.VolleyResponseListener ( ) {
                        @Override
                        public void positiveClickListener ( ) {
                            AlertDialogCustom.dismissDialog(DateSettingsActivity.this);
                        }

                        @Override
                        public void negativeClickListener ( ) {
                            AlertDialogCustom.dismissDialog(DateSettingsActivity.this);
                        }
                    });
        } else if ( custom_type.equals("DATE_CUSTOM") && Date_start.compareTo(Date_end) > 0 ) {
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.CustomDate_Grater_StartEnd_Date),
                    Snackbar.LENGTH_LONG).show();
        } else {
            onBackPressed();
        }
    }
}
