/*
 * Renders a table of attendance days, one row per LinkedHashMap with keys "created_at", "in_time",
 * "out_time", "working_hours" and "attendance_status". For each row it parses created_at and
 * writes the date: with route "profile" as day-of-month and weekday, otherwise as day, month and
 * year in a sub-layout. It converts in and out times through Utility.getTimeWithTimeZone and turns
 * working_hours into hours and minutes. The status then picks the layout. Week_Off, HO, Leave, and
 * Absent without an in-time collapse the row into one wide coloured cell holding the status name.
 * Other statuses show separate in, out, hours and status-initial columns. Colours come from
 * Utils.getAttendanceViewColor and are applied with font tags through Html.fromHtml.
 */
package com.valneza.enjaycrm.Attendance;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.util.Utility;
import com.valneza.enjaycrm.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class AttendanceProfileDataAdapter extends RecyclerView.Adapter<AttendanceProfileDataAdapter.ViewHolder> {

    /**
     * Raw maps whose values are read with toString, so any of the five keys missing from a row
     * throws NullPointerException during bind.
     */
    private final ArrayList<LinkedHashMap> linkedHashMapsData;
    private final LayoutInflater mInflater;
    Context context;
    /**
     * A field rather than a local: it is reset on each bind, filled in the try block, and read by
     * the Absent branch to tell whether a clock-in exists for the current row.
     */
    String InDateTime;
    /**
     * Compared with equals on every bind, so it must not be null; "profile" selects the weekday
     * layout and any other value the day, month and year layout.
     */
    private final String route;

    public AttendanceProfileDataAdapter(Context context, ArrayList<LinkedHashMap> linkedHashMapsData, String route) {
        this.linkedHashMapsData = linkedHashMapsData;
        this.context =  context;
        this.mInflater = LayoutInflater.from(context);
        this.route = route;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.table_list_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView Date;
        TextView day;
        TextView in;
        TextView out;
        TextView hour;
        TextView status;
        LinearLayout linearLayout;
        LinearLayout linearLayoutMain;

        LinearLayout DateView;
        LinearLayout subll;
        TextView dateinsubll;
        TextView moninsubll;

        public ViewHolder(View itemView) {
            super(itemView);
            Date = itemView.findViewById(R.id.Date);
            day = itemView.findViewById(R.id.day);
            in = itemView.findViewById(R.id.in);
            out = itemView.findViewById(R.id.out);
            hour = itemView.findViewById(R.id.hour);
            status = itemView.findViewById(R.id.status);

            linearLayout = itemView.findViewById(R.id.linearLayout1);
            linearLayoutMain = itemView.findViewById(R.id.linearLayout);

            DateView = itemView.findViewById(R.id.DateView);
            subll = itemView.findViewById(R.id.subll);
            dateinsubll = itemView.findViewById(R.id.dateinsubll);
            moninsubll = itemView.findViewById(R.id.moninsubll);
        }
    }

    // binds the data to the TextView in each row

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An empty or null list binds nothing, although RecyclerView does not request a bind when
        // the count is zero.
        if (linkedHashMapsData != null && linkedHashMapsData.size() > 0) {

            // created_at must match "yyyy-MM-dd HH:mm:ss". If it does not, ParseException skips
            // the date, in/out and hours text, and those views are left blank.
            String Date = linkedHashMapsData.get(position).get("created_at").toString();
            String daye = "";
            String dates = "";
            String mons = "";
            String years = "";
            // No Locale is given, so parsing and the EEE and MMM names below follow the device's
            // default locale.
            SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date;
            InDateTime = "";
            // Every text is blanked first because recycled holders keep their old text and a
            // ParseException leaves the try block early.
            holder.Date.setText("");
            holder.day.setText("");
            holder.dateinsubll.setText("");
            holder.moninsubll.setText("");
            holder.in.setText("");
            holder.out.setText("");
            holder.hour.setText("");
            try {
                date = sdfs.parse(Date);
                daye = new SimpleDateFormat("EEE").format(date);
                dates = new SimpleDateFormat("dd").format(date);
                mons = new SimpleDateFormat("MMM").format(date);
                // A single "y" formats the full year, not two digits.
                years = new SimpleDateFormat("y").format(date);

                String Status = Utils.getAttendanceViewColor(linkedHashMapsData.get(position).get("attendance_status").toString());
                // route is fixed for the adapter's lifetime, so the visibility chosen here is the
                // same for every row and needs no reset in the other branch.
                if (route.equals("profile")){
                    holder.Date.setText(Html.fromHtml("<font color=" + Status + ">" + dates + "</font>"));
                    holder.day.setText(Html.fromHtml("<font color=" + Status + ">" + daye + "</font>"));
                    holder.subll.setVisibility(View.GONE);
                }else {
                    holder.Date.setVisibility(View.GONE);
                    holder.subll.setVisibility(View.VISIBLE);
                    holder.dateinsubll.setText(Html.fromHtml("<font color=" + Status + ">" + dates + "</font>"));
                    // Outside the profile route the day view shows the year, and the weekday is
                    // not displayed.
                    holder.day.setText(Html.fromHtml("<font color=" + Status + ">" + years + "</font>"));
                    holder.moninsubll.setText(Html.fromHtml("<font color=" + Status + ">" + mons + "</font>"));
                }


                // Passes the stored pattern, "UTC", and the keys "CRM_TIME_FORMAT" and
                // "LOGIN_TIMEZONE" for the output, then shows the returned text unchanged.
                InDateTime = Utility.getTimeWithTimeZone(context, linkedHashMapsData.get(position).get("in_time").toString(), "yyyy-MM-dd HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
                holder.in.setText(InDateTime);

                String OutDateTime = "";
                String s = linkedHashMapsData.get(position).get("out_time").toString();
                // An empty out_time leaves the out column blank, and the conversion is skipped.
                if (!s.equals("")) {
                    String str = linkedHashMapsData.get(position).get("out_time").toString();
                    // The formatted value is not kept; only the parse has an effect. A malformed
                    // out_time throws into the catch, leaving out and hours blank.
                    new SimpleDateFormat("HH:mm a").format(sdfs.parse(str));
                    OutDateTime = Utility.getTimeWithTimeZone(context, linkedHashMapsData.get(position).get("out_time").toString(), "yyyy-MM-dd HH:mm:ss", "CRM_TIME_FORMAT", "UTC", "LOGIN_TIMEZONE");
                }
                holder.out.setText(OutDateTime);

                String hours = linkedHashMapsData.get(position).get("working_hours").toString();
                // An empty working_hours is shown as an empty string without going through
                // FormattedDuration.
                if (!hours.equals("")) {
                    hours = FormattedDuration(hours);
                }
                holder.hour.setText(hours);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            TextView timeTextView = holder.status;
            // Maps the stored status to its display label, and getInitials then shortens that
            // label for the status column.
            String statusString = Utils.GetkeyBasedOnDomValue(context, "attendance_status", linkedHashMapsData.get(position).get("attendance_status").toString());
            String initials = Utils.getInitials(statusString, context);


            String attendanceViewColor = Utils.getAttendanceViewColor(linkedHashMapsData.get(position).get("attendance_status").toString());
            timeTextView.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + initials + "</font>"));



            // The branches below each set their own visibility, weights and background because
            // holders are recycled across rows of different statuses. A row whose status matches
            // none of the named values falls to the final else.
            if (linkedHashMapsData.get(position).get("attendance_status").toString().equals("Week_Off")) {
                holder.DateView.setVisibility(View.VISIBLE);
                holder.out.setGravity(Gravity.CENTER);
                holder.in.setVisibility(View.GONE);
                holder.hour.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);
                // Weights 1 and 4 replace whatever params an earlier bind left, giving the out
                // cell and DateView the collapsed proportions.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4);
                param3.setMargins(6, 0, 12, 0);
                holder.out.setLayoutParams(param);
                holder.DateView.setLayoutParams(param3);
                holder.out.setBackgroundColor(context.getResources()
                        .getColor(R.color.holiday));
                holder.out.setTextSize(14);
                // The out cell now shows the status name, replacing any clock-out time written in
                // the try block.
                holder.out.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + statusString + "</font>"));

            }else if (linkedHashMapsData.get(position).get("attendance_status").toString().equals("HO") || linkedHashMapsData.get(position).get("attendance_status").toString().equals("Leave")) {
                holder.DateView.setVisibility(View.VISIBLE);
                holder.out.setGravity(Gravity.CENTER);
                holder.in.setVisibility(View.GONE);
                holder.hour.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);
                holder.linearLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4);
                param3.setMargins(6, 0, 12, 0);
                holder.out.setLayoutParams(param);
                holder.DateView.setLayoutParams(param3);
                holder.out.setTextSize(14);
                holder.out.setBackgroundColor(context.getResources()
                        .getColor(R.color.quantum_cyan50));
                holder.out.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + statusString + "</font>"));

            } else if (linkedHashMapsData.get(position).get("attendance_status").toString().equals("Absent")) {
                // An Absent row with a clock-in is laid out like a Present row, keeping the in and
                // out times; without one it collapses like a leave day.
                if (!InDateTime.isEmpty()) {
                    holder.in.setVisibility(View.VISIBLE);
                    holder.out.setVisibility(View.VISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.hour.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    param3.setMargins(6, 0, 12, 0);
                    holder.DateView.setLayoutParams(param3);
                    holder.in.setLayoutParams(param);
                    holder.out.setLayoutParams(param);
                    holder.hour.setLayoutParams(param);
                    holder.status.setLayoutParams(param);
                    holder.out.setTextSize(12);
                    holder.out.setBackgroundColor(context.getResources()
                            .getColor(com.dd.shadow.layout.R.color.default_fill_color));
                } else {
                    holder.out.setGravity(Gravity.CENTER);
                    holder.in.setVisibility(View.GONE);
                    holder.hour.setVisibility(View.GONE);
                    holder.status.setVisibility(View.GONE);
                    holder.DateView.setVisibility(View.VISIBLE);
                    holder.linearLayout.setVisibility(View.VISIBLE);
                    holder.out.setTextSize(14);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4);
                    param3.setMargins(6, 0, 12, 0);
                    holder.out.setLayoutParams(param);
                    holder.DateView.setLayoutParams(param3);
                    holder.out.setBackgroundColor(context.getResources()
                            .getColor(R.color.quantum_cyan50));
                    // Here the out cell shows the status name in place of a time.
                    holder.out.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + statusString + "</font>"));
                }

            }else if (linkedHashMapsData.get(position).get("attendance_status").toString().equals("Present")) {

                // out visibility is not touched in this branch; no other branch hides it, so it
                // stays visible.
                holder.in.setVisibility(View.VISIBLE);
                holder.hour.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.VISIBLE);
                holder.DateView.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                param3.setMargins(6, 0, 12, 0);
                holder.out.setTextSize(12);
                holder.DateView.setLayoutParams(param3);
                holder.in.setLayoutParams(param);
                holder.out.setLayoutParams(param);
                holder.hour.setLayoutParams(param);
                holder.status.setLayoutParams(param);
                holder.out.setBackgroundColor(context.getResources()
                        .getColor(com.dd.shadow.layout.R.color.default_fill_color));
                holder.linearLayout.setBackgroundColor(context.getResources()
                        .getColor(com.dd.shadow.layout.R.color.default_fill_color));

                holder.status.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + initials + "</font>"));

            } else {

                // Statuses other than the five named ones get the Present column layout, with the
                // coloured initials in the status column.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                param3.setMargins(6, 0, 12, 0);
                holder.out.setTextSize(12);

                holder.DateView.setLayoutParams(param3);
                holder.in.setLayoutParams(param);
                holder.out.setLayoutParams(param);
                holder.hour.setLayoutParams(param);
                holder.status.setLayoutParams(param);

                holder.in.setVisibility(View.VISIBLE);
                holder.hour.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.VISIBLE);
                holder.out.setTextSize(12);
                holder.DateView.setVisibility(View.VISIBLE);
                holder.out.setBackgroundColor(context.getResources()
                        .getColor(com.dd.shadow.layout.R.color.default_fill_color));
                holder.linearLayout.setBackgroundColor(context.getResources()
                        .getColor(com.dd.shadow.layout.R.color.default_fill_color));
                holder.status.setText(Html.fromHtml("<font color=" + attendanceViewColor + ">" + initials + "</font>"));


            }
        }
    }

    /**
     * Drops the last three characters and reads the rest as whole minutes. Example: "135.00" keeps
     * "135", giving "2 h 15 m". Input shorter than three characters throws
     * StringIndexOutOfBoundsException, and a non-numeric remainder throws NumberFormatException;
     * the ParseException catch in onBindViewHolder stops neither.
     */
    private String FormattedDuration(String working_hours) {
        String Hours = "";
        String Mins = "";
        working_hours = working_hours.substring(0, working_hours.length() - 3);
        int minutes = Integer.parseInt(working_hours);
        Hours = (minutes / 60) + " h ";
        Mins = (minutes % 60) + " m";
        return (Hours + Mins);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Reads the constructor's list directly, so it must not be null here even though
        // onBindViewHolder checks for null.
        return linkedHashMapsData.size();
    }
}
