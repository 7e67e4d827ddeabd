/*
 * Shows a list of attendance records through AttendanceProfileDataAdapter, passing route as its
 * mode string. The records and route come only from the two-argument constructor, not from
 * fragment arguments, so the no-argument constructor gives an empty list and a null route. The
 * adapter is built once in onCreateView from whatever list the fragment holds at that time.
 */
package com.valneza.enjaycrm.Attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ListViewFragment extends Fragment {

    /**
     * Starts empty, so onCreateView still has a list when the no-argument constructor is used.
     */
    private ArrayList<LinkedHashMap> linkedHashMapsData = new ArrayList<>();
    private RecyclerView recyclerListView;
    String route;

    public ListViewFragment() {
    }

    public ListViewFragment(ArrayList<LinkedHashMap> linkedHashMapArrayList,String route) {
        linkedHashMapsData = linkedHashMapArrayList;
        this.route = route;
    }

    public final ListViewFragment newInstance(ArrayList<LinkedHashMap> linkedHashMapArrayList,String route) {
        return new ListViewFragment(linkedHashMapArrayList, route);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        recyclerListView = view.findViewById(R.id.dataHolderRecyclerView);
        recyclerListView.setHasFixedSize(true);
        AttendanceProfileDataAdapter adapter=new AttendanceProfileDataAdapter(getContext(), linkedHashMapsData, route);
        recyclerListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return view;
    }
}
