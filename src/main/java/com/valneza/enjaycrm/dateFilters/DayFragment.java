/*
 * Shows one page of the date-settings pager: the filter keys of a single group, listed through
 * DateFilterListAdapter in an ExpandableHeightListView. newInstance packs the page number, title
 * and dashboard type into the fragment's arguments. onCreate reads them back and builds a map from
 * each group title to its keys. onCreateView then hands the list for this page's title to the
 * adapter, and onResume redraws that list each time the page becomes current.
 */
package com.valneza.enjaycrm.dateFilters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.adapter.DateFilterListAdapter;
import com.valneza.enjaycrm.custom.ExpandableHeightListView;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DayFragment extends Fragment {

    MySharedPreference myPreference;
    private DateFilterListAdapter dateFilterListAdapter;
    private String title;
    private LinkedHashMap<String, List<String>> filterList_Hashmap;
    private String dashboardType;

    /**
     * Arguments are used so the values are restored with the fragment; "pageTitle" is also read by
     * the pager's getPageTitle.
     */
    public static DayFragment newInstance ( int page, String title, String dashboardType ) {
        DayFragment fragmentFirst = new DayFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", page);
        args.putString("pageTitle", title);
        args.putString("dashboardType", dashboardType);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        if ( getArguments() != null ) {
            title = getArguments().getString("pageTitle");
            dashboardType = getArguments().getString("dashboardType");
        }
        // LinkedHashMap keeps the six groups in insertion order, and its keys match the tab titles
        // in DateSettingsActivity.
        filterList_Hashmap = new LinkedHashMap<>();

        List<String> day = new ArrayList<>();
        day.add("DATE_TODAY");
        day.add("DATE_YESTERDAY");

        List<String> week = new ArrayList<>();
        week.add("DATE_LAST_7_DAYS");
        week.add("DATE_THIS_WEEK");
        week.add("DATE_LAST_WEEK");

        List<String> month = new ArrayList<>();
        month.add("DATE_LAST_30_DAYS");
        month.add("DATE_THIS_MONTH");
        month.add("DATE_LAST_MONTH");

        List<String> quarter = new ArrayList<>();
        quarter.add("DATE_THIS_QUARTER");
        quarter.add("DATE_LAST_QUARTER");

        List<String> year = new ArrayList<>();
        year.add("DATE_THIS_YEAR");
        year.add("DATE_LAST_YEAR");
        year.add("DATE_CURRENT_FINANCIAL_YEAR");
        year.add("DATE_PREVIOUS_FINANCIAL_YEAR");

        // The CUSTOM group holds the preference keys for the custom start and end dates of this
        // dashboard, not filter values.
        List<String> custom = new ArrayList<>();
        // Only the exact values "Report", "Result" and "Periodic" add keys; any other value leaves
        // the custom list empty.
        switch ( dashboardType ) {
            case "Report":
                custom.add("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT");
                custom.add("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT");
                break;
            case "Result":
                custom.add("DATE_CUSTOM_START_DATE_RESULT");
                custom.add("DATE_CUSTOM_END_DATE_RESULT");
                break;
            case "Periodic":
                custom.add("DATE_CUSTOM_START_DATE_PERIODIC");
                custom.add("DATE_CUSTOM_END_DATE_PERIODIC");
                break;
        }

        filterList_Hashmap.put("DAY", day);
        filterList_Hashmap.put("WEEK", week);
        filterList_Hashmap.put("MONTH", month);
        filterList_Hashmap.put("QUARTER", quarter);
        filterList_Hashmap.put("YEAR", year);
        filterList_Hashmap.put("CUSTOM", custom);
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        if ( getActivity() != null ) {
            // Applies the same screen-secure flag as the host activity to the host window.
            if ( myPreference.getBooleanData("APP_SCREEN_SECURED")) {
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                );
            }
        }
        ExpandableHeightListView attributeListView = (ExpandableHeightListView) view.findViewById(R.id.lvFilters);
        attributeListView.setExpanded(true);
        attributeListView.setDivider(null);
        // The title must be one of the six map keys; for example, "WEEK" gives the three week
        // filters.
        dateFilterListAdapter = new DateFilterListAdapter(getActivity(), filterList_Hashmap.get(title), dashboardType);
        attributeListView.setAdapter(dateFilterListAdapter);

        return view;
    }

    @Override
    public void onResume ( ) {
        super.onResume();
        // The adapter exists only after onCreateView; the check skips the refresh when no view has
        // been built.
        if ( dateFilterListAdapter != null ) {
            dateFilterListAdapter.notifyDataSetChanged();
        }
    }
}
