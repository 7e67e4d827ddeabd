/*
 * Hosts the attendance section: a bottom navigation bar whose four items swap a child fragment
 * into R.id.container. onCreate reads "module_name" and "Attendance_Flag" from the arguments,
 * applies the saved theme, hides Intercom, and builds dashboard, profile and report fragments.
 * Those three are reused each time their tab is picked, while the home tab gets a new
 * AttendanceHome on every selection. openFragment copies the two argument strings onto whichever
 * fragment it shows. Intercom visibility is switched off in onCreate and onResume and back on in
 * onDestroy.
 */
package com.valneza.enjaycrm.Attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.custom.FontCustom;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.intercom.android.sdk.Intercom;

public class   AttendanceMain extends Fragment {

    public String moduleName,Attendance_Flag;

    AttendanceDashboard attendanceDashboard;
    AttendanceProfile attendanceProfile;
    AttendanceReport attendanceReport;
    public BottomNavigationView bottomNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only when arguments exist are the theme, Intercom calls, module strings and tab
        // fragments set up. Without them those fields stay null, and openFragment's null check
        // then skips the dashboard, profile and report tabs.
        if (getArguments() != null) {
            MySharedPreference instance = MySharedPreference.getInstance(getActivity());
            if (getActivity() != null)
                getActivity().setTheme(instance.getDataInt("Theme"));
            Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
            Intercom.client().hideIntercom();
            Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
            moduleName = getArguments().getString("module_name");
            Attendance_Flag = getArguments().getString("Attendance_Flag");

            attendanceDashboard = new AttendanceDashboard();
            attendanceProfile = new AttendanceProfile();
            attendanceReport = new AttendanceReport();
       }
        // Runs whether or not arguments were supplied, so Intercom is hidden in both cases.
        Utils.intercomObjectVisibility(false,getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attendance_main, container, false);

        bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        Menu menu = bottomNavigation.getMenu();
        if(getActivity() != null) {
            // Icons are built only while attached to an activity; without one the menu keeps the
            // icons from its resource.
            menu.findItem(R.id.navigation_home).setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_home).colorRes(R.color.colorWhite).sizeDp(20));
            menu.findItem(R.id.navigation_dashboard).setIcon(new IconicsDrawable(getActivity()).icon(FontCustom.Icon.fon_dashboard).colorRes(R.color.colorWhite).sizeDp(20));
            menu.findItem(R.id.profile_attendance).setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_user).colorRes(R.color.colorWhite).sizeDp(20));
            menu.findItem(R.id.navigation_attendance_report).setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_bar_chart).colorRes(R.color.colorWhite).sizeDp(20));
        }

        // The home screen is shown as soon as the view exists, before any tab is tapped.
        openFragment(new AttendanceHome());

        // Returning true marks the tapped item as selected; false for an unknown id keeps the
        // previous selection.
        bottomNavigation.setOnNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.navigation_home: {
                    openFragment(new AttendanceHome());
                    return true;
                }
                case R.id.navigation_dashboard: {
                    openFragment(attendanceDashboard);
                    return true;
                }
                case R.id.profile_attendance: {
                    openFragment(attendanceProfile);
                    return true;
                }
                case R.id.navigation_attendance_report: {
                    openFragment(attendanceReport);
                    return true;
                }
            }
            // Reached only for an item id that none of the four cases matches.
            return false;
        });

        return rootView;
    }
    public void openFragment(Fragment fragment) {
        if(isAdded() && fragment != null) {
            Bundle arg = new Bundle();
            arg.putString("module_name",moduleName);
            arg.putString("Attendance_Flag",Attendance_Flag);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            // Arguments go on before commit, so the child has them when its lifecycle starts.
            // Reused tab fragments receive a new Bundle on every switch.
            fragment.setArguments(arg);
            transaction.commit();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Utils.intercomObjectVisibility(false,getActivity());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Intercom comes back only when this host is destroyed, not when it is paused, so it stays
        // hidden across child-tab switches.
        Utils.intercomObjectVisibility(true,getActivity());
    }
}
