/*
 * Lists date-filter choices for one dashboard type and stores the user's pick in shared
 * preferences. Each row key either names a preset period, shown with a radio button and the range
 * from CurrentFilterPeriod, or is one of the custom start/end rows, shown without a radio and with
 * the stored custom date. dashboardType picks the preference suffix: "Periodic" maps to PERIODIC,
 * "Report" to ATTENDANCE_REPORT and anything else to RESULT. Choosing a preset saves it and
 * redraws the list. Tapping a custom row opens DatePickerFragment, whose returnData callback
 * redraws the list so it shows the new date.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.fragment.DatePickerFragment;
import com.valneza.enjaycrm.singleton.CurrentFilterPeriod;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;

import java.util.HashMap;
import java.util.List;

public class DateFilterListAdapter extends BaseAdapter implements DatePickerFragment.Listener {
    private final Activity activity;
    private final List<String> dateFilterList;
    private final MySharedPreference myPreference;
    private final String dashboardType;
    private String selectedStartDate;
    private String selectedEndDate;

    public DateFilterListAdapter(Activity activity,List<String> dateFilterList,String dashboardType){
        this.activity = activity;
        this.dateFilterList = dateFilterList;
        myPreference =  MySharedPreference.getInstance(activity);
        this.dashboardType = dashboardType;
    }

    @Override
    public int getCount() {
        return dateFilterList.size();
    }

    @Override
    public String getItem(int position) {
        return dateFilterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // inflating the row layout
        if(view==null)
            view = LayoutInflater.from(activity).inflate(R.layout.date_filter_row, parent, false);

        // Applied on each row bind whenever the preference is set, which blocks screenshots and
        // screen recording of the host window. The flag is not cleared here.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView headerDate = view.findViewById(R.id.headerDate);
        TextView subHeaderDate = view.findViewById(R.id.subHeaderDate);

        RelativeLayout rlFilter = view.findViewById(R.id.rlFilter);
        RadioButton radioButton= view.findViewById(R.id.radioDate);


        // Looked up for every row, but only the preset branch reads it: "title" for the header and
        // "start_date"/"end_date" for the range.
        HashMap<String, String> hm = CurrentFilterPeriod.getDate(activity,getItem(position),dashboardType);

        // Each custom key both labels the row and names the preference that stores its date as
        // yyyy-MM-dd. The stored value is reformatted for display, and a missing or empty value
        // leaves the sub-header text unchanged.
        switch (getItem(position)) {
            case "DATE_CUSTOM_END_DATE_PERIODIC":
                radioButton.setVisibility(View.GONE);
                headerDate.setText("End Date");
                selectedEndDate=myPreference.getData("DATE_CUSTOM_END_DATE_PERIODIC");
                if(selectedEndDate!=null && !selectedEndDate.isEmpty())
                    subHeaderDate.setText(Utility.getDate(activity, selectedEndDate,
                            "yyyy-MM-dd", "CRM_DATE_FORMAT",""));
                break;
            case "DATE_CUSTOM_START_DATE_PERIODIC":
                radioButton.setVisibility(View.GONE);
                headerDate.setText("Start Date");
                selectedStartDate=myPreference.getData("DATE_CUSTOM_START_DATE_PERIODIC");
                if(selectedStartDate!=null && !selectedStartDate.isEmpty())
                    subHeaderDate.setText(Utility.getDate(activity, selectedStartDate,
                            "yyyy-MM-dd", "CRM_DATE_FORMAT",""));
                break;
            case "DATE_CUSTOM_START_DATE_RESULT":
                radioButton.setVisibility(View.GONE);
                headerDate.setText("Start Date");
                selectedStartDate=myPreference.getData("DATE_CUSTOM_START_DATE_RESULT");
                if(selectedStartDate!=null &&!selectedStartDate.isEmpty())
                    subHeaderDate.setText(Utility.getDate(activity, selectedStartDate,
                            "yyyy-MM-dd", "CRM_DATE_FORMAT",""));
                break;
            case "DATE_CUSTOM_END_DATE_RESULT":
                radioButton.setVisibility(View.GONE);
                headerDate.setText("End Date");
                selectedEndDate=myPreference.getData("DATE_CUSTOM_END_DATE_RESULT");
                if(selectedEndDate!=null &&!selectedEndDate.isEmpty())
                    subHeaderDate.setText(Utility.getDate(activity, selectedEndDate,
                            "yyyy-MM-dd", "CRM_DATE_FORMAT",""));
                break;
            case "DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT":
                radioButton.setVisibility(View.GONE);
                headerDate.setText("Start Date");
                selectedStartDate=myPreference.getData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT");
                if(selectedStartDate!=null &&!selectedStartDate.isEmpty())
                    subHeaderDate.setText(Utility.getDate(activity, selectedStartDate,
                            "yyyy-MM-dd", "CRM_DATE_FORMAT",""));
                break;
            case "DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT":
                radioButton.setVisibility(View.GONE);
                headerDate.setText("End Date");
                selectedEndDate=myPreference.getData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT");
                if(selectedEndDate!=null &&!selectedEndDate.isEmpty())
                    subHeaderDate.setText(Utility.getDate(activity, selectedEndDate,
                            "yyyy-MM-dd", "CRM_DATE_FORMAT",""));
                break;
            default:
                radioButton.setVisibility(View.VISIBLE);
                headerDate.setText(hm.get("title"));
                switch (getItem(position)){
                    // Single-day presets show just the start date. Every other preset shows "start
                    // to  end", so start A and end B give "A  to  B".
                    case "DATE_TODAY":
                    case "DATE_YESTERDAY":
                        selectedStartDate = hm.get("start_date");
                        break;
                    default:
                        selectedStartDate = hm.get("start_date")+"  to  "+hm.get("end_date");
                }
                // These fields are shared by all rows, so each bound row overwrites them.
                // getCustomDate reads the stored custom dates instead.
                subHeaderDate.setText(selectedStartDate);
                break;
        }

        // Both become empty strings only when neither scratch field has been set yet. If one is
        // already set, the other may stay null.
        if(selectedStartDate==null && selectedEndDate==null){
            selectedStartDate="";
            selectedEndDate="";
        }

        // With no stored choice for this dashboard type, DATE_TODAY counts as selected, so that
        // row's radio shows checked.
        String selected_date_filter="DATE_TODAY";

        if ("Periodic".equals(dashboardType)) {
            if(myPreference.getData("SELECTED_DATE_FILTER_PERIODIC")!=null)
                selected_date_filter=myPreference.getData("SELECTED_DATE_FILTER_PERIODIC");
        }else if ("Report".equals(dashboardType)) {
            if(myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT")!=null)
                selected_date_filter=myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT");
        }else{
            if(myPreference.getData("SELECTED_DATE_FILTER_RESULT")!=null)
                selected_date_filter=myPreference.getData("SELECTED_DATE_FILTER_RESULT");
        }
        // A row is checked only when its own key equals the stored choice. Custom rows save
        // "DATE_CUSTOM", which equals none of the six custom row keys, and their radio is hidden
        // anyway.
        radioButton.setChecked(selected_date_filter != null && selected_date_filter.equals(getItem(position)));
        // The listener is reattached on every bind, replacing the one from the row's previous
        // position, so a recycled view acts on its current key.
        rlFilter.setOnClickListener(v -> {
            switch (getItem(position)) {
                // A custom row opens the picker for its side and marks the custom range as this
                // dashboard's choice right away, before any date is picked.
                case "DATE_CUSTOM_END_DATE_PERIODIC":
                    getCustomDate("end_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC","DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_START_DATE_PERIODIC":
                    getCustomDate("start_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC","DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_END_DATE_RESULT":
                    getCustomDate("end_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_RESULT","DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_START_DATE_RESULT":
                    getCustomDate("start_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_RESULT","DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT":
                    getCustomDate("start_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT","DATE_CUSTOM");
                    break;
                case "DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT":
                    getCustomDate("end_date");
                    myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT","DATE_CUSTOM");
                    break;
                default:
                    // Tapping a preset that is already checked does nothing. Otherwise the choice
                    // is saved under this dashboard's key and the list is redrawn so the previous
                    // preset's radio clears.
                    if (!radioButton.isChecked()) {
                        radioButton.setChecked(true);
                        if ("Periodic".equals(dashboardType)) {
                            myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", getItem(position));
                        }else if ("Report".equals(dashboardType)) {
                            myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT", getItem(position));
                        }else{
                            myPreference.saveData("SELECTED_DATE_FILTER_RESULT", getItem(position));
                        }
                        notifyDataSetChanged();
                    }
                    break;
            }
        });
        // returns the view for the current row
        return view;
    }

    /**
     * Opens the picker for "start_date" or "end_date" with the stored custom start/end values. This
     * adapter is its listener, so returnData redraws the rows. The activity must be an
     * AppCompatActivity for the cast to succeed.
     */
    private void getCustomDate(String customDateFor){
        // Builds the same suffix as the selection keys. For example, "Report" reads
        // DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT and DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT.
        String suffix = "Periodic".equals(dashboardType) ? "PERIODIC"
                : "Report".equals(dashboardType) ? "ATTENDANCE_REPORT" : "RESULT";
        String customStart = myPreference.getData("DATE_CUSTOM_START_DATE_" + suffix);
        String customEnd = myPreference.getData("DATE_CUSTOM_END_DATE_" + suffix);
        // The picker gets both stored bounds, whichever side is being edited.
        DatePickerFragment datePicker = new DatePickerFragment(activity,customDateFor,dashboardType,
                customStart,customEnd);
        datePicker.setListener(this);
        datePicker.show(((AppCompatActivity)activity).getSupportFragmentManager(), "Date Picker");
    }

    @Override
    public void returnData() {
        // Rebinding every row makes the custom rows reread their stored dates from preferences.
        notifyDataSetChanged();
    }
}
