/*
 * Backs a list of attendance report rows, each showing a name plus a nested grid built from the
 * row's attendance_status JSON and handed to CountCellView. It keeps two list references. items is
 * the full data given to the constructor, and respHashmap holds the rows shown now. The filter
 * searches items by name and publishes its matches into respHashmap, which the count, item and
 * view calls all read.
 */
package com.valneza.enjaycrm.Attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceReportListAdapter extends BaseAdapter implements Filterable  {

    Context context;
    /**
     * items stays the full list for every filter pass; respHashmap starts as the same list and is
     * swapped for each filter result.
     */
    ArrayList<HashMap<String,String>> respHashmap,items;
    private LayoutInflater inflater;

    public AttendanceReportListAdapter(Context context,ArrayList<HashMap<String,String>> resultsHashMap) {
        this.context = context;
        this.items   = resultsHashMap;
        this.respHashmap = resultsHashMap;
    }

    @Override
    public int getCount() {
        return respHashmap.size();
    }

    @Override
    public Object getItem(int position) {
        return respHashmap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {


        // The inflater is fetched once, on first use, and convertView is reused when the list
        // recycles a row.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(
                    R.layout.attendance_report_list_adapter, parent, false);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        RecyclerView recyclerview = (RecyclerView)convertView.findViewById(R.id.recyclerview);

        String sName = "";
        if (respHashmap.get(position).containsKey("name")) {
            sName = respHashmap.get(position).get("name");
        }
        name.setText(sName);

        ArrayList<HashMap<String,String> > dynamicData = new ArrayList<>();
        try {
            // attendance_status must be a JSON array of objects, and each object is flattened into
            // a string map; for example, [{"count":"3"}] gives one map with count → "3". Any parse
            // failure clears the nested adapter, so a recycled view shows no stale cells.
            JSONArray jsonArray = new JSONArray(respHashmap.get(position).get("attendance_status"));
            for (int k = 0; k < jsonArray.length(); k++) {
                HashMap<String,String> commonHashMap = new HashMap<>();

                JSONObject jObj = jsonArray.getJSONObject(k);

                Iterator<String> keysOw = jObj.keys();

                while(keysOw.hasNext()) {
                    String key = keysOw.next();
                    String value = jObj.getString(key);
                    commonHashMap.put(key, value);
                }
                dynamicData.add(commonHashMap);
            }
            recyclerview.setAdapter(new CountCellView(context, dynamicData,sName));

        } catch (JSONException e) {
            recyclerview.setAdapter(null);
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
    final Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            final ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();

            // If there's nothing to filter on, return the original data for your list
            if (constraint == null || constraint.length() == 0) {
                // An empty or null constraint restores the full list.
                results.values = items;
                results.count = items.size();
            }
            else{
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> item = items.get(i);
                    String namestr = "";

                    if (item.containsKey("name")) {
                        namestr = item.get("name");
                    }
                    // A "name" key mapped to null throws here; rows without the key get "" and
                    // never match a non-empty constraint.
                    Objects.requireNonNull(namestr);
                    // Case-insensitive substring match; for example, "ea" matches "Team A" because
                    // "TEAM A" contains "EA".
                    if (namestr.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(item);
                    }

                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list changes; items is left intact, so the next filter again
            // searches every row.
            respHashmap = (ArrayList<HashMap<String, String>>)results.values;
            notifyDataSetChanged();
        }
    };

}
