/*
 * Backs an auto-complete field that offers email-style completions. Once the typed text contains
 * "@", the part after it is matched against a fixed list of domain entries, and each match is
 * joined to the part before it. The constructor keeps a private copy of the entries, and the
 * filter rebuilds its suggestions from that copy on every pass. publishResults then replaces the
 * adapter's visible contents with those suggestions.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.ArrayList;

public class DynamicDomainSelectionAdapter extends ArrayAdapter<String> {

    final Activity context;
    final ArrayList<String> users;
    /**
     * Copy taken at construction. clear() and add() in publishResults change the list the adapter
     * displays, so filtering reads from this copy and every entry stays available after a narrow
     * pass.
     */
    final ArrayList<String> tempUsers;
    private MySharedPreference myPreference;

    public DynamicDomainSelectionAdapter(Activity context, ArrayList<String> users) {
        super(context, android.R.layout.simple_list_item_1, users);
        this.context = context;
        this.users = users;
        tempUsers = new ArrayList<>(users);
        myPreference = MySharedPreference.getInstance(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String cat = getItem(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.users_row, parent, false);
        }

        // Checked on every row render. Once the preference is true, the hosting window gets
        // FLAG_SECURE, which keeps its content out of screenshots and screen recordings; nothing
        // here clears the flag again.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView tvCats = view.findViewById(R.id.tvUsers);

        if (tvCats != null) {
            tvCats.setText(cat);
        }
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return myFilter;
    }

    /**
     * performFiltering runs on the filter's worker thread and publishResults on the UI thread, so
     * only publishResults touches the adapter's list.
     */
    final Filter myFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                ArrayList<String> suggestions = new ArrayList<>();

                // Suggest known domains matching the text typed after "@"
                if (constraint.toString().contains("@")) {
                    for (String customer : tempUsers) {
                        // The match is a case-insensitive prefix test on the text after the first
                        // "@". For "john@gm" the test uses "gm", and an entry such as "gmail.com"
                        // yields a suggestion made of "john" followed directly by that entry.
                        if (customer.toLowerCase().startsWith(constraint.toString().substring(constraint.toString().indexOf("@") + 1).toLowerCase())) {
                            suggestions.add(constraint.toString().substring(0, constraint.toString().indexOf("@")) + customer);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                // The results hold a list built for this filtering pass only.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filterList = (ArrayList<String>) results.values;
            // With no "@", no match or a null constraint the count is 0, so the list is emptied.
            clear();
            if (results.count > 0) {
                try {
                    for (String c : filterList) {
                        add(c);
                        notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
}
