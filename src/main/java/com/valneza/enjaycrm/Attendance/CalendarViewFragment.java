/*
 * Hosts the month grid and a list of the records for the selected day. onCreateView reads the
 * records, month and year from the fragment arguments, so newInstance must be followed by
 * setArguments with those keys. It then passes them to CalendarView.updateCalendar with itself as
 * the listener. When a day is selected, its one-record list is shown through
 * AttendanceProfileDataAdapter.
 */
package com.valneza.enjaycrm.Attendance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CalendarViewFragment extends Fragment implements CalendarView.GetSelectedDay {

    private RecyclerView calendarRecycler;
    private int selectedYear;
    private int selectedMonth;
    private ArrayList<LinkedHashMap> linkedHashMapsData;

    private AttendanceProfileDataAdapter adapter;

    /**
     * The list set here is replaced in onCreateView by the "OBJECTS_LINKED_HASHMAP" argument.
     */
    CalendarViewFragment(ArrayList<LinkedHashMap> linkedHashMapsData) {
        this.linkedHashMapsData = linkedHashMapsData;
    }

    public CalendarViewFragment() {
    }

    public static final CalendarViewFragment newInstance(final ArrayList<LinkedHashMap> linkedHashMapsData) {
        return new CalendarViewFragment(linkedHashMapsData);
    }

    /**
     * Wraps one record in a new list, the shape that GetSelectedDay and
     * AttendanceProfileDataAdapter take.
     */
    public static ArrayList<LinkedHashMap> addLinkHashToArrayList(LinkedHashMap hashMap) {
        ArrayList<LinkedHashMap> arrayList = new ArrayList<>();
        arrayList.add(hashMap);
        return arrayList;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar_view,
                container, false);
        calendarRecycler = view.findViewById(R.id.calendar_recycler);
        CalendarView calendar_view = view.findViewById(R.id.calendar_view);
        linkedHashMapsData = (ArrayList<LinkedHashMap>) getArguments().getSerializable("OBJECTS_LINKED_HASHMAP");
        selectedMonth = getArguments().getInt("currentMonth");
        selectedYear = getArguments().getInt("currentYear");
        calendar_view.updateCalendar(linkedHashMapsData, selectedMonth, selectedYear, this);
        calendarRecycler.setHasFixedSize(true);
        calendarRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void getSelectedDayData(ArrayList<LinkedHashMap> linkedHashMapsData) {
        if (linkedHashMapsData != null && linkedHashMapsData.size() > 0) {
            calendarRecycler.setVisibility(View.VISIBLE);
            adapter = new AttendanceProfileDataAdapter(getActivity(), linkedHashMapsData, "profile");
            calendarRecycler.setAdapter(adapter);
        } else {
            calendarRecycler.setVisibility(View.GONE);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });

    }
}
