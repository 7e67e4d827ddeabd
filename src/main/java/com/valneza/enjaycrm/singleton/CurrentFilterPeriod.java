/*
 * Turns a named period choice, such as a week, a month, a quarter or an April-based financial
 * year, into a display title plus a start and end date. Both dates are formatted with the pattern
 * stored under DATE_FORMAT. getDate starts from the current moment and moves one Calendar through
 * the chosen case, formatting it once at the range's start and once at its end. The custom choice
 * instead reads a stored start and end pair whose keys depend on the filter argument. The result
 * is a new map with the keys title, start_date and end_date.
 */
package com.valneza.enjaycrm.singleton;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class CurrentFilterPeriod {

    /**
     * saveddate picks the period, and filter matters only for DATE_CUSTOM. A null saveddate throws
     * from the string switch. Any unmatched value falls through with the Today title and today's
     * date as both ends.
     */
    public static HashMap<String, String> getDate(Activity activity, String saveddate, String filter) {
        MySharedPreference mySharedPreference = MySharedPreference.getInstance(activity);
        // The pattern is read from preferences, so every date in the map follows whatever format
        // the rest of the app has saved there.
        SimpleDateFormat dateFormat = new SimpleDateFormat(mySharedPreference.getData("DATE_FORMAT"));

        // One Calendar is shared by all steps of a case. Each case formats one end before moving
        // the Calendar on to the other, so reordering a format call and its following add or set
        // changes the range.
        Calendar calendarVal = Calendar.getInstance();
        HashMap<String, String> map = new HashMap<>();
        // Today for both ends is what remains for unmatched saveddate values and for the custom
        // branch's default filter.
        String Startdate = dateFormat.format(calendarVal.getTime());
        String Enddate = dateFormat.format(calendarVal.getTime());

        map.put("title", "Today");
        switch (saveddate) {
            case "DATE_TODAY":
                map.put("title", "Today");
                Startdate = dateFormat.format(calendarVal.getTime());
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_TOMORROW":
                map.put("title", "Tomorrow");
                calendarVal.add(Calendar.DATE, 1);
                Startdate = dateFormat.format(calendarVal.getTime());
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_YESTERDAY":
                map.put("title", "Yesterday");
                calendarVal.add(Calendar.DATE, -1);
                Startdate = dateFormat.format(calendarVal.getTime());
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            // Seven days inclusive: the end is today, and stepping back 6 gives the start. On the
            // 10th of a month the range runs from the 4th to the 10th. The add of 0 leaves the
            // date unchanged.
            case "DATE_LAST_7_DAYS":
                map.put("title", "Last 7 Days");
                calendarVal.add(Calendar.DATE, 0);
                Enddate = dateFormat.format(calendarVal.getTime());
                calendarVal.add(Calendar.DATE, -6);
                Startdate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_THIS_WEEK":
                map.put("title", "This Week");
                // Moving to the locale's first day of the week stays inside the current calendar
                // week, and adding 6 then lands on that week's last day. Whether the week starts
                // on Sunday or Monday follows the default locale.
                calendarVal.set(Calendar.DAY_OF_WEEK, calendarVal.getFirstDayOfWeek());
                Startdate = dateFormat.format(calendarVal.getTime());

                calendarVal.add(Calendar.DATE, 6);
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_LAST_WEEK":
                map.put("title", "Last Week");
                calendarVal.set(Calendar.DAY_OF_WEEK, calendarVal.getFirstDayOfWeek());
                // Going back 7 days from this week's first day reaches last week's first day.
                calendarVal.add(Calendar.DATE, -7);   // number of days to add

                Startdate = dateFormat.format(calendarVal.getTime());

                calendarVal.add(Calendar.DATE, 6);
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_NEXT_WEEK":
                map.put("title", "Next Week");
                calendarVal.set(Calendar.DAY_OF_WEEK, calendarVal.getFirstDayOfWeek());
                calendarVal.add(Calendar.DATE, 7);   // number of days to add

                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.add(Calendar.DATE, 6);   // number of days to add

                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            // The start is today and the end is 7 days later, so the range covers today plus the
            // next seven days.
            case "DATE_NEXT_7_DAYS":
                map.put("title", "Next 7 Days");
                calendarVal.add(Calendar.DATE, 0);   // number of days to add
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.add(Calendar.DATE, 7);   // number of days to add

                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_THIS_MONTH":
                map.put("title", "This Month");
                // getActualMinimum and getActualMaximum follow the real length of the month, so
                // the end falls on the 28th, 29th, 30th or 31st as that month requires.
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_LAST_MONTH":
                map.put("title", "Last Month");
                // Adding a month first clamps the day if needed, so the 31st of March becomes the
                // last day of February. The day is then moved to the first.
                calendarVal.add(Calendar.MONTH, -1);
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_NEXT_MONTH":
                map.put("title", "Next Month");
                calendarVal.add(Calendar.MONTH, +1);
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));

                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_THIS_YEAR":
                map.put("title", "This Year");
                // The DAY_OF_YEAR bounds give the first of January and the last of December; the
                // maximum is 366 in a leap year.
                calendarVal.set(Calendar.DAY_OF_YEAR, calendarVal.getActualMinimum(Calendar.DAY_OF_YEAR));
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.set(Calendar.DAY_OF_YEAR, calendarVal.getActualMaximum(Calendar.DAY_OF_YEAR));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_LAST_YEAR":
                map.put("title", "Last Year");
                calendarVal.add(Calendar.YEAR, -1);
                calendarVal.set(Calendar.DAY_OF_YEAR, calendarVal.getActualMinimum(Calendar.DAY_OF_YEAR));
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.set(Calendar.DAY_OF_YEAR, calendarVal.getActualMaximum(Calendar.DAY_OF_YEAR));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_NEXT_YEAR":
                map.put("title", "Next Year");
                calendarVal.add(Calendar.YEAR, 1);
                calendarVal.set(Calendar.DAY_OF_YEAR, calendarVal.getActualMinimum(Calendar.DAY_OF_YEAR));

                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.set(Calendar.DAY_OF_YEAR, calendarVal.getActualMaximum(Calendar.DAY_OF_YEAR));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            // Thirty days inclusive: the end is today and 29 steps back give the start.
            case "DATE_LAST_30_DAYS":
                map.put("title", "Last 30 Days");
                calendarVal.add(Calendar.DATE, 0);
                Enddate = dateFormat.format(calendarVal.getTime());
                calendarVal.add(Calendar.DATE, -29);
                Startdate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_NEXT_30_DAYS":
                map.put("title", "Next 30 Days");
                calendarVal.add(Calendar.DATE, 0);
                Startdate = dateFormat.format(calendarVal.getTime());
                // The end is 30 days after today.
                calendarVal.add(Calendar.DATE, 30);
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_THIS_QUARTER":
                map.put("title", "This Quarter");
                // Integer division snaps the zero-based month to the first month of its quarter.
                // August is 7, and 7 / 3 * 3 = 6, which is July.
                calendarVal.set(Calendar.MONTH, ((calendarVal.get(Calendar.MONTH) / 3) * 3));
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Startdate = dateFormat.format(calendarVal.getTime());
                // From the quarter's first day, two months forward reaches the quarter's last
                // month, and its actual maximum gives that month's last day, for example the first
                // of July to the 30th of September.
                calendarVal.add(Calendar.MONTH, 2);
                calendarVal.set(Calendar.DATE, calendarVal.getActualMaximum(Calendar.DATE));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_LAST_QUARTER":
                map.put("title", "Last Quarter");
                // Subtracting 3 gives -3 from January to March. The default lenient Calendar
                // resolves that to October of the previous year, so the range becomes October to
                // December.
                calendarVal.set(Calendar.MONTH, ((calendarVal.get(Calendar.MONTH) / 3) * 3 - 3));

                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.add(Calendar.MONTH, 2);
                calendarVal.set(Calendar.DATE, calendarVal.getActualMaximum(Calendar.DATE));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_NEXT_QUARTER":
                map.put("title", "Next Quarter");
                // From October to December the month becomes 12, which the lenient Calendar reads
                // as January of the next year.
                calendarVal.set(Calendar.MONTH, ((calendarVal.get(Calendar.MONTH) / 3) * 3 + 3));

                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.add(Calendar.MONTH, 2);
                calendarVal.set(Calendar.DATE, calendarVal.getActualMaximum(Calendar.DATE));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_NEXT_FINANCIAL_YEAR":
                map.put("title", "Next Financial Year");
                // From April onward the next financial year starts next April; before April it
                // starts this April.
                if (calendarVal.get(Calendar.MONTH) >= 3) {         //Month Starts with 0 Index , here 3 for (April)
                    calendarVal.add(Calendar.YEAR, 1);
                }
                calendarVal.set(Calendar.MONTH, 3);
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Startdate = dateFormat.format(calendarVal.getTime());
                // From the first of April, 11 months forward is the first of March of the
                // following year, and the maximum day gives the 31st of March.
                calendarVal.add(Calendar.MONTH, 11);
                calendarVal.set(Calendar.DATE, calendarVal.getActualMaximum(Calendar.DATE));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_PREVIOUS_FINANCIAL_YEAR":
                map.put("title", "Previous Financial Year");
                // Before April the financial year in progress began last year, so one extra year
                // back is needed before the unconditional step below. In February of year Y this
                // gives April of Y-2 to March of Y-1.
                if (calendarVal.get(Calendar.MONTH) <= 2) {        //Month Starts with 0 Index , here 3 for (April)
                    calendarVal.add(Calendar.YEAR, -1);
                }
                calendarVal.add(Calendar.YEAR, -1);
                calendarVal.set(Calendar.MONTH, 3);
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.add(Calendar.MONTH, 11);
                calendarVal.set(Calendar.DATE, calendarVal.getActualMaximum(Calendar.DATE));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            case "DATE_CURRENT_FINANCIAL_YEAR":
                map.put("title", "This Financial Year");
                // Before April the financial year in progress began in April of the previous year.
                if (calendarVal.get(Calendar.MONTH) <= 2) {        //Month Starts with 0 Index , here 3 for (April)
                    calendarVal.add(Calendar.YEAR, -1);
                }
                calendarVal.set(Calendar.MONTH, 3);
                calendarVal.set(Calendar.DAY_OF_MONTH, calendarVal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Startdate = dateFormat.format(calendarVal.getTime());
                calendarVal.add(Calendar.MONTH, 11);
                calendarVal.set(Calendar.DATE, calendarVal.getActualMaximum(Calendar.DATE));
                Enddate = dateFormat.format(calendarVal.getTime());
                break;
            // The stored custom range is chosen by filter: Result, Periodic and Report each have
            // their own start and end keys. Any other value keeps today as both ends. A null
            // filter throws here.
            case "DATE_CUSTOM": {
                map.put("title", "Custom");
                MySharedPreference sharedPreferences = MySharedPreference
                        .getInstance(activity);
                switch (filter) {
                    case "Result":
                        Startdate = sharedPreferences.getData("DATE_CUSTOM_START_DATE_RESULT");
                        Enddate = sharedPreferences.getData("DATE_CUSTOM_END_DATE_RESULT");
                        map.put("start_date", Startdate);
                        map.put("end_date", Enddate);
                        break;
                    case "Periodic":
                        Startdate = sharedPreferences.getData("DATE_CUSTOM_START_DATE_PERIODIC");
                        Enddate = sharedPreferences.getData("DATE_CUSTOM_END_DATE_PERIODIC");
                        map.put("start_date", Startdate);
                        map.put("end_date", Enddate);
                        break;
                    case "Report":
                        Startdate = sharedPreferences.getData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT");
                        Enddate = sharedPreferences.getData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT");
                        map.put("start_date", Startdate);
                        map.put("end_date", Enddate);
                        break;
                    default:
                        map.put("start_date", Startdate);
                        map.put("end_date", Enddate);
                        break;
                }
            }
            break;
        }

        // These puts run after every case, so start_date and end_date always hold the final
        // Startdate and Enddate, including custom values read from preferences.
        map.put("start_date", Startdate);
        map.put("end_date", Enddate);

        return map;
    }
}
