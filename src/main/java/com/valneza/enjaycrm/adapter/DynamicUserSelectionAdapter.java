/*
 * Supplies user suggestions for an auto-complete field, showing each user's full name and, when
 * present, their title. The constructor keeps a private copy of the users. The filter matches
 * typed text against that copy, and publishResults swaps the matches into the adapter's list. When
 * a suggestion is picked, the field receives only the first and last name, without the title.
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
import com.valneza.enjaycrm.model.Users;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.ArrayList;

public class DynamicUserSelectionAdapter extends ArrayAdapter<Users> {
    final Activity activity;
    final ArrayList<Users> users;
    /**
     * Copy made at construction. The adapter's own list is cleared and refilled by publishResults,
     * so matching always runs against this full set.
     */
    final ArrayList<Users> tempUsers;
    final MySharedPreference myPreference;

    public DynamicUserSelectionAdapter(Activity activity, ArrayList<Users> users) {
        super(activity, android.R.layout.simple_spinner_dropdown_item, users);
        this.users = users;
        tempUsers = new ArrayList<>(users);
        this.activity = activity;
        this.myPreference = MySharedPreference.getInstance(activity);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Users cat = getItem(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.users_row, parent, false);
        }

        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        TextView tvCats = view.findViewById(R.id.tvUsers);

        if (tvCats != null) {
            // An empty title gives first name, space, last name. Otherwise the title is appended
            // in parentheses, so a title "Manager" adds " (Manager)".
            if (cat.getTitle().equals(""))
                tvCats.setText(cat.getFirstName() + " " + cat.getLastName());
            else
                tvCats.setText(cat.getFirstName() + " " + cat.getLastName() + " (" + cat.getTitle() + ")");
        }
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return myFilter;
    }

    /**
     * Filtering builds its results on the filter's worker thread; only publishResults, on the UI
     * thread, changes the adapter.
     */
    final Filter myFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            Users users = (Users) resultValue;
            return users.getFirstName() + " " + users.getLastName();
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                ArrayList<Users> suggestions = new ArrayList<>();
                for (Users customer : tempUsers) {
                    // A user matches when the first name, last name or title starts with the typed
                    // text, ignoring case. Typing "ma" matches a first name "Mark" or a title
                    // "Manager", but not a name that only contains "ma" further in.
                    if (customer.getFirstName().toLowerCase().startsWith(constraint.toString().toLowerCase()) ||
                            customer.getLastName().toLowerCase().startsWith(constraint.toString().toLowerCase()) ||
                            customer.getTitle().toLowerCase().startsWith(constraint.toString().toLowerCase()))
                        suggestions.add(customer);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Users> filterList = (ArrayList<Users>) results.values;
            // With no match or a null constraint the count is 0, so the list is emptied.
            clear();
            if (results.count > 0) {
                try {
                    for (Users c : filterList) {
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
