/*
 * Binds a list of maps to rows that show a name and a module. The adapter does not copy the list,
 * so changes made by whoever owns it show up after the next notifyDataSetChanged.
 */
package com.valneza.enjaycrm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valneza.enjaycrm.activity.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Rows of the recently viewed list: the record's name and its module, as recently-view returns
 * them. RecentlyViewedFragment handles the taps on the list.
 */
public class RecentListAdpter extends BaseAdapter {
    private final FragmentActivity activity;
    private final ArrayList<LinkedHashMap> records;

    public RecentListAdpter(FragmentActivity activity, ArrayList<LinkedHashMap> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.recent_list_row, parent, false);
        }
        LinkedHashMap record = records.get(position);
        TextView name = convertView.findViewById(R.id.recent_record_name);
        TextView module = convertView.findViewById(R.id.recent_module_name);
        // A missing key gives an empty text; a key that is present with a null value is shown as
        // the text "null", because String.valueOf(null object) returns it.
        name.setText(record.containsKey("record_name") ? String.valueOf(record.get("record_name")) : "");
        module.setText(record.containsKey("module_name") ? String.valueOf(record.get("module_name")) : "");
        return convertView;
    }
}
