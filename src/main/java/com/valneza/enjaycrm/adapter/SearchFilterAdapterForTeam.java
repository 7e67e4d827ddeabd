/*
 * Shows a filterable checklist of user rows, each a map with "name" and "id", and tracks which
 * rows are ticked. The selection lives in selectedValues as row maps, matched by map equality,
 * with selectedPostion holding the matching positions as strings; mVlaues holds ids to preselect.
 * setSelction merges ids and ticks the rows now in items, and getView ticks any further row with a
 * listed id when it is drawn, so rows hidden by a filter at that time are picked up later.
 * ValueFilter matches on names only and swaps items on the UI thread; clear empties all three
 * selection lists.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SearchFilterAdapterForTeam extends BaseAdapter implements Filterable {
    final Activity context;
    List<Map<String, String>> items;
    private final List<Map<String, String>> itemsAll;
    final MySharedPreference myPreference;
    /**
     * tvTitle and chk_user hold whichever row was bound last; each getView call overwrites them.
     */
    private TextView tvTitle;
    private CheckBox chk_user;
    private ArrayList<String> mVlaues = new ArrayList<>();
    ArrayList<Map<String, String>> selectedValues;
    /**
     * Positions are indexes into items as shown at the moment of ticking, so after filtering they
     * refer to the filtered list.
     */
    ArrayList<String> selectedPostion ;


    public SearchFilterAdapterForTeam(final Activity context, final List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
        this.itemsAll = items;
        this.myPreference = MySharedPreference.getInstance(context);
        selectedPostion=new ArrayList<>();
        selectedValues = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Map<String, String> getItem(final int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        if (v == null) {
            final LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.call_log_pop_list_items, parent, false);
        }
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")){
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }

        tvTitle = v.<TextView>findViewById(R.id.txtnumber);
        chk_user = v.<CheckBox>findViewById(R.id.checkNumber);
        chk_user.setVisibility(View.VISIBLE);
        // Detaching the old listener first stops setChecked below from firing a recycled row's
        // listener and changing the selection of the row that view showed before.
        chk_user.setOnCheckedChangeListener(null);
        tvTitle.setText(getItem(position).get("name"));
        tvTitle.setTag(R.id.name, getItem(position).get("id"));

        // The tag holds the row id, so this compares ids against mVlaues; the contains guard keeps
        // a row from being added twice across redraws.
        if(mVlaues.contains(tvTitle.getTag(R.id.name)) && !selectedValues.contains(getItem(position))){
            selectedValues.add(getItem(position));
        }

        if (selectedValues.contains(getItem(position)))
            chk_user.setChecked(true);
        else
            chk_user.setChecked(false);

        // A tick adds the row and its position when the row is not yet selected; any other change
        // removes them, dropping the first entry equal to the position string, such as "3".
        chk_user.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked && !selectedValues.contains(getItem(position))){
                selectedValues.add(getItem(position));
                selectedPostion.add(String.valueOf(position));
            }

            else {
                selectedValues.remove(getItem(position));
                selectedPostion.remove(String.valueOf(position));
            }
        });

        return v;
    }

    @Override
    public Filter getFilter() {
        return new ValueFilter();
    }

    private class ValueFilter extends Filter {

        // Invoked in a worker thread to filter the data according to the
        // constraint.
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                final ArrayList<Map<String, String>> fileterList = new ArrayList<Map<String, String>>();

                for (int i = 0; i < itemsAll.size(); i++) {
                    String title = itemsAll.get(i).get("name");
                    // A row without a name throws NullPointerException here, which fails the whole
                    // filter pass.
                    Objects.requireNonNull(title);
                    if (title.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        fileterList.add(itemsAll.get(i));
                    }
                }
                results.count = fileterList.size();
                results.values = fileterList;
            } else {
                results.count = itemsAll.size();
                results.values = itemsAll;
            }
            return results;

        }

        // Invoked in the UI thread to publish the filtering results in the
        // user interface.
        @SuppressWarnings({"unchecked"})
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            items = (List<Map<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }

    public ArrayList<Map<String, String>> getSelectedValues() {
        // Returns the live list, so later ticks and clear() change what the caller holds.
        return selectedValues;
    }
    public void clear(){
        selectedValues.clear();
        selectedPostion.clear();
        mVlaues.clear();
    }

    public void setSelction(ArrayList<String> vlues){

        for(int i = 0; i < vlues.size(); i++){
            if(!mVlaues.contains(vlues.get(i)))
                mVlaues.add(vlues.get(i));
        }

        // Only rows currently in items are checked, which after a filter is the filtered subset.
        for(int i = 0; i < items.size(); i++){
            Map<String, String> users = getItem(i);
            if(mVlaues.contains(users.get("id")) && !selectedValues.contains(users)){
                selectedValues.add(getItem(i));
            }
        }

    }
}
