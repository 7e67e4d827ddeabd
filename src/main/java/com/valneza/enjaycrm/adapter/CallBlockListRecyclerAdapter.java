/*
 * Lists phone numbers with a checkbox each and stores the choice as the string "true" or "false"
 * under the "selected" key of each row's map, so callers read the selection back from the maps. A
 * number that matches the platform phone pattern is shown with its contact name when the lookup
 * returns one. The Filter narrows rows by a case-sensitive substring of "number" and always
 * searches the list given at construction.
 */
package com.valneza.enjaycrm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;
import com.valneza.enjaycrm.util.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

public class CallBlockListRecyclerAdapter extends RecyclerView.Adapter<CallBlockListRecyclerAdapter.ViewHolder> implements Filterable {
    private final Activity activity;
    /**
     * Set once. Before the first filter it is the same list object as linkedHashMaps, and filtered
     * lists hold the same map objects, so ticking a row in a filtered view also updates this list.
     */
    private final ArrayList<LinkedHashMap<String, String>> linkedHashMapsAll;
    private ArrayList<LinkedHashMap<String, String>> linkedHashMaps;
    private final MySharedPreference myPreference;

    public CallBlockListRecyclerAdapter(Activity activity, ArrayList<LinkedHashMap<String, String>> linkedHashMaps) {
        this.activity = activity;
        this.linkedHashMaps = linkedHashMaps;
        this.linkedHashMapsAll = linkedHashMaps;
        this.myPreference = MySharedPreference.getInstance(activity);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNumber;
        final CheckBox cbSelected;

        ViewHolder(View v) {
            super(v);
            tvNumber = v.findViewById(R.id.tv_number);
            cbSelected = v.findViewById(R.id.cb_select);
            // Binding only ever checks the box and never unchecks it, so a reused holder could
            // show a stale tick; keeping holders out of the pool prevents that.
            setIsRecyclable(false);
        }
    }

    @NonNull
    @Override
    public CallBlockListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.call_number_row, parent, false);
        // Applied each time a holder is created, while the preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CallBlockListRecyclerAdapter.ViewHolder holder, int position) {
        String number = (linkedHashMaps.get(position)).get("number");
        // Every row needs a "number"; a missing one throws here.
        Objects.requireNonNull(number);
        // matches needs the whole string to fit the pattern. If the looked-up name still fits it,
        // only the number is shown; otherwise "+15551234" with name "Sales Desk" becomes
        // "+15551234 (Sales Desk)".
        if (number.matches(String.valueOf(Patterns.PHONE))) {
            String contactName = Utility.getContactName(number, activity);
            if (contactName.matches(String.valueOf(Patterns.PHONE))) {
                holder.tvNumber.setText(number);
            } else {
                contactName = number + " (" + contactName + ")";
                holder.tvNumber.setText(contactName);
            }
        } else {
            holder.tvNumber.setText(number);
        }

        String selected = (linkedHashMaps.get(position)).get("selected");
        // Every row needs a "selected" value. Only "true" ticks the box.
        Objects.requireNonNull(selected);
        if (selected.equals("true")) {
            holder.cbSelected.setChecked(true);
        }

        // Tapping the number toggles both the checkbox and the stored flag, so the whole row acts
        // as a switch.
        holder.tvNumber.setOnClickListener(v -> {
            if (holder.cbSelected.isChecked()) {
                holder.cbSelected.setChecked(false);
                (linkedHashMaps.get(position)).put("selected", "false");
            } else {
                holder.cbSelected.setChecked(true);
                (linkedHashMaps.get(position)).put("selected", "true");
            }
        });

        // The checkbox has already flipped by the time its click runs, so its new state is copied
        // to the map.
        holder.cbSelected.setOnClickListener(v -> {
            if (holder.cbSelected.isChecked())
                (linkedHashMaps.get(position)).put("selected", "true");
            else
                (linkedHashMaps.get(position)).put("selected", "false");
        });
    }

    @Override
    public int getItemCount() {
        return linkedHashMaps.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                // A null or empty query republishes the full construction-time list.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = linkedHashMapsAll;
                    filterResults.count = linkedHashMapsAll.size();
                } else {
                    ArrayList<LinkedHashMap<String, String>> filteredList = new ArrayList<>();
                    for (int i = 0; i < linkedHashMapsAll.size(); i++) {
                        LinkedHashMap<String, String> person = linkedHashMapsAll.get(i);
                        // A row without a "number" key counts as "", which no non-empty query
                        // matches.
                        String ph = person.containsKey("number") ? person.get("number") : "";
                        if (ph.contains(constraint.toString())) {
                            filteredList.add(person);
                        }
                    }
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                }
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps only the shown list reference; linkedHashMapsAll keeps every row for the
                // next search.
                linkedHashMaps = (ArrayList<LinkedHashMap<String, String>>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
