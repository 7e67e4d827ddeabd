/*
 * Draws a six-week month grid of attendance records and reports which day's record the user picks.
 * updateCalendar builds 42 dates starting on the Sunday on or before the 1st and hands them to
 * CalendarAdapter. CalendarAdapter marks each day with the initials of its status and auto-selects
 * either today or the day of the last record. Records are matched to cells by the day of month of
 * their "created_at" value. Each selection passes that day's record to a GetSelectedDay listener
 * as a single-item list, then moves a highlight border onto the chosen cell.
 */
package com.valneza.enjaycrm.Attendance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class CalendarView extends LinearLayout {

    /**
     * Six rows of seven columns, so every month fits, however its weekdays fall.
     */
    private static final int DAYS_COUNT = 42;
    /**
     * Holds the displayed month, set in updateCalendar. Each bind reads it to decide whether a
     * cell belongs to that month and how many days a clicked cell may have.
     */
    private final Calendar currentSelectedCalendar = Calendar.getInstance();
    /**
     * Reset to the current time on each bind, so the today check follows the clock even when the
     * grid is rebuilt later.
     */
    private final Calendar todayCalendar = Calendar.getInstance();
    private RecyclerView recyclerCalendarView;

    /**
     * Makes the auto-selection of the last record's day happen once. The flag is on the view, not
     * the adapter, so it stays set across later updateCalendar calls.
     */
    private boolean monthFirstDateDataDisplayed = false;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl(context);
    }

    public CalendarView(Context context, String attrs) {
        super(context);
    }

    /**
     * Returns the first record whose "created_at" day of month equals date, or a new empty map
     * when none matches, so callers get a non-null result. Only the day of month is compared;
     * month and year are ignored. A record that throws while being read is logged and skipped.
     */
    public static LinkedHashMap getHashMap(ArrayList<LinkedHashMap> linkedHashMapsData, int date) {
        int formatterDate = 0;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (int i = 0; i < linkedHashMapsData.size(); i++) {
            try {
                formatterDate = getCurrentDateInHashmap(linkedHashMapsData, i);
                if (formatterDate == date) {
                    linkedHashMap = linkedHashMapsData.get(i);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return linkedHashMap;
    }

    /**
     * Parses the "created_at" of the record at position as "yyyy-MM-dd HH:mm:ss" and returns its
     * day of month, e.g. "2023-04-07 09:15:00" gives 7. Returns 0 for a null or empty list, an
     * empty record or an unparsable date, and 0 never matches a real day.
     */
    private static int getCurrentDateInHashmap(ArrayList<LinkedHashMap> linkedHashMapsData, int position) {
        int formatterDate = 0;
        try {
            if (linkedHashMapsData != null && linkedHashMapsData.size() > 0 && !linkedHashMapsData.get(position).isEmpty()) {
                String disDate = linkedHashMapsData.get(position).get("created_at").toString();
                String newDate;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = format.parse(disDate);
                SimpleDateFormat formatter = new SimpleDateFormat("dd");
                newDate = formatter.format(date);
                formatterDate = Integer.parseInt(newDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatterDate;
    }

    private void initControl(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calendar_view, this);
        assignUiElements();
    }

    private void assignUiElements() {
        recyclerCalendarView = findViewById(R.id.calendar_grid);

    }

    /**
     * currentMonth is zero-based, as Calendar.MONTH expects. Each call builds a new adapter over
     * the given records.
     */
    public void updateCalendar(ArrayList<LinkedHashMap> linkedHashMapsData, int currentMonth, int currentYear, GetSelectedDay getSelectedDay) {
        ArrayList<Date> cells = new ArrayList<>();
        currentSelectedCalendar.set(currentYear, currentMonth, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, currentMonth);
        calendar.set(Calendar.YEAR, currentYear);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so this is the number of days between the previous Sunday and the
        // 1st. If the 1st is a Wednesday (4), prevDays is 3 and the grid opens on the Sunday
        // before.
        int prevDays = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // Six full weeks, starting at the first day of the week containing the 1st
        calendar.add(Calendar.DAY_OF_MONTH, -prevDays);
        while (cells.size() < DAYS_COUNT) {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        recyclerCalendarView.setHasFixedSize(true);
        recyclerCalendarView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        CalendarAdapter calendarAdapter = new CalendarAdapter(getContext(), cells, linkedHashMapsData, getSelectedDay);
        recyclerCalendarView.setAdapter(calendarAdapter);
        calendarAdapter.notifyDataSetChanged();

    }

    /**
     * Receives the record of the selected day, wrapped in a one-element list.
     */
    public interface GetSelectedDay {
        void getSelectedDayData(ArrayList<LinkedHashMap> linkedHashMapsData);
    }

    /**
     * Only greys out days with no record; onBindViewHolder resets the colour to black before
     * calling this.
     */
    private void setDayColor(ArrayList<LinkedHashMap> linkedHashMapsData, TextView txtCalendarDay, int date) {
        LinkedHashMap hashMap = getHashMap(linkedHashMapsData, date);
        if (hashMap == null || hashMap.size() == 0) {
            txtCalendarDay.setTextColor(getResources().getColor(R.color.grey_500));
        }
    }

    /**
     * Turns the record's status into a key through Utils, shows that key's initials and uses the
     * status colour, or white on the selected today cell so it stands out on the filled
     * background. A record without "attendance_status" throws; the exception is logged and the
     * cell text stays as it was.
     */
    private void setAttendanceColor(ArrayList<LinkedHashMap> linkedHashMapsData, int date, TextView txtAttendance, boolean isSelectedDay) {
        try {
            if (linkedHashMapsData != null) {
                LinkedHashMap map = getHashMap(linkedHashMapsData, date);

                if (map != null && map.size() > 0) {
                    String attDom = Utils.GetkeyBasedOnDomValue(getContext(), "attendance_status", map.get("attendance_status").toString());
                    String acrossName = Utils.getInitials(attDom, getContext());
                    String color = !isSelectedDay ? Utils.getAttendanceViewColor(map.get("attendance_status").toString()) : "#ffffff";
                    txtAttendance.setText(Html.fromHtml("<font color=" + color + ">" + acrossName + "</font>"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the 42 dates to day cells and tracks the single highlighted cell in previousView.
     */
    private class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.viewHolder> {
        private final ArrayList<LinkedHashMap> linkedHashMapsData;
        private final GetSelectedDay getSelectedDay;
        final MySharedPreference myPreference;
        private final ArrayList<Date> days;
        private View previousView;

        public CalendarAdapter(Context context, ArrayList<Date> days, ArrayList<LinkedHashMap> linkedHashMapsData, GetSelectedDay getSelectedDay) {
            this.linkedHashMapsData = linkedHashMapsData;
            this.getSelectedDay = getSelectedDay;
            this.days = days;
            myPreference = MySharedPreference.getInstance(context);
        }

        @NonNull
        @Override
        public CalendarAdapter.viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.control_calendar_day, parent, false);
            return new viewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CalendarAdapter.viewHolder holder, int position) {
            Date monthDate = days.get(position);
            // Always true for the 42 cells that updateCalendar builds.
            if (position < DAYS_COUNT) {
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(monthDate);
                Date today = new Date();
                todayCalendar.setTime(today);
                int mDay = dateCalendar.get(Calendar.DAY_OF_MONTH);
                int mMonth = dateCalendar.get(Calendar.MONTH) + 1;
                int mYear = dateCalendar.get(Calendar.YEAR);

                int dayOfMonth = dateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                int monthCurrentDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
                int monthCurrentMonth = todayCalendar.get(Calendar.MONTH) + 1;
                int monthCurrentYear = todayCalendar.get(Calendar.YEAR);
                int monthCurrentDays = todayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                int selectedMonth = currentSelectedCalendar.get(Calendar.MONTH) + 1;
                int selectedYear = currentSelectedCalendar.get(Calendar.YEAR);
                int selectedDaysCount = currentSelectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                holder.txtCalendarDay.setTypeface(null, Typeface.NORMAL);
                holder.txtCalendarDay.setTextColor(Color.BLACK);
                // Today's cell, shown only when the displayed month is the current month: bold
                // white text on month_bg, and selected at once if today has a record.
                if (mDay == monthCurrentDay && mMonth == monthCurrentMonth
                        && selectedMonth == monthCurrentMonth && mYear == monthCurrentYear
                        && selectedYear == monthCurrentYear && dayOfMonth == monthCurrentDays) {

                    holder.txtCalendarDay.setText(String.valueOf(mDay));
                    holder.txtCalendarDay.setTypeface(null, Typeface.BOLD);

                    setAttendanceColor(linkedHashMapsData, mDay, holder.txtAttendance, true);
                    holder.txtCalendarDay.setTextColor(getResources().getColor(R.color.white));
                    holder.txtAttendance.setTextColor(getResources().getColor(R.color.white));

                    holder.selectedDayLayout.setBackgroundResource(R.drawable.month_bg);
                    holder.selectedDayLayout.setEnabled(true);
                    setDateAndRefreshCalendarView(mDay, position, mDay, mMonth, mYear, holder.selectedDayLayout);


                } else if (mMonth == selectedMonth && mYear == selectedYear) {
                    setAttendanceColor(linkedHashMapsData, mDay, holder.txtAttendance, false);
                    setDayColor(linkedHashMapsData, holder.txtCalendarDay, mDay);
                    holder.txtCalendarDay.setText(String.valueOf(mDay));
                    holder.selectedDayLayout.setEnabled(true);

                    // Takes the day of the last record in the list, or 0 for an empty list. That
                    // day is selected once, so a month without today still opens with data in the
                    // detail list.
                    int differentDate = getCurrentDateInHashmap(linkedHashMapsData, linkedHashMapsData.size() - 1);
                    if (!monthFirstDateDataDisplayed && differentDate == mDay) {
                        setDateAndRefreshCalendarView(differentDate, position, mDay, mMonth, mYear, holder.selectedDayLayout);
                        monthFirstDateDataDisplayed = true;
                    }

                } else {

                    holder.selectedDayLayout.setEnabled(false);
                    holder.txtCalendarDay.setEnabled(false);
                }

                // Reads the day back from the cell text and checks it against the length of the
                // displayed month. If the text does not parse, the exception is logged and nothing
                // is selected.
                holder.selectedDayLayout.setOnClickListener(v -> {
                    try {
                        String dayNumber = holder.txtCalendarDay.getText().toString();
                        dayNumber = dayNumber.trim();
                        int selectedDay = Integer.parseInt(dayNumber);
                        if (selectedDay > 0 && selectedDaysCount >= selectedDay) {
                            setDateAndRefreshCalendarView(selectedDay, position, selectedDay, mMonth, mYear, holder.selectedDayLayout);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        /**
         * Does nothing when the day has no record, so clicking an empty day leaves the current
         * highlight and detail list alone.
         */
        private void setDateAndRefreshCalendarView(int selectedDay, int position, int mDay, int mMonth, int mYear, LinearLayout selectedDayLayout) {
            if (linkedHashMapsData != null && linkedHashMapsData.size() > 0) {
                LinkedHashMap map = getHashMap(linkedHashMapsData, selectedDay);
                if (map != null && map.size() > 0) {
                    if (getSelectedDay != null && position != -1) {
                        getSelectedDay.getSelectedDayData(CalendarViewFragment.addLinkHashToArrayList(map));
                        refreshGrid(mDay, mMonth, mYear, selectedDayLayout);
                    }
                }
            }
        }

        /**
         * Clears the old border and then borders the new cell at alpha 130. Today's cell keeps its
         * month_bg and is not stored, so after picking today no other cell stays bordered.
         */
        private void refreshGrid(int mDate, int monthCurrentValue, int yearCurrentValue, LinearLayout dayLayout) {

            if (previousView != null) {
                previousView.setBackground(null);
            }

            if (!(mDate == todayCalendar.get(Calendar.DAY_OF_MONTH) &&
                    monthCurrentValue == (todayCalendar.get(Calendar.MONTH) + 1)
                    && yearCurrentValue == todayCalendar.get(Calendar.YEAR))) {

                previousView = dayLayout;
                previousView.setBackgroundResource(R.drawable.calendar_day_border);
                previousView.getBackground().setAlpha(130);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A distinct view type for each position gives every cell its own ViewHolder. A holder
         * then never carries text, colours or listeners over from another date.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class viewHolder extends RecyclerView.ViewHolder {

            TextView txtCalendarDay, txtAttendance;
            LinearLayout selectedDayLayout;

            public viewHolder(View itemView) {
                super(itemView);
                txtCalendarDay = itemView.findViewById(R.id.txt_calendar_day);
                txtAttendance = itemView.findViewById(R.id.txt_attendance);
                selectedDayLayout = itemView.findViewById(R.id.calendar_day_layout);
            }
        }
    }
}
