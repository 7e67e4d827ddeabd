/*
 * Backs a list view with one date_filter_row per entry of the given map list, showing each row's
 * position number in its subHeaderDate text. The count is the list size whatever the filter value.
 * When the APP_SCREEN_SECURED preference is on, every getView call sets FLAG_SECURE on the
 * activity window.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CallBlockListAdapter extends BaseAdapter {
    private final ArrayList<LinkedHashMap<String, String>> linkedHashMaps;
    private final Activity activity;
    private final String filter;
    private final MySharedPreference myPreference;

    public CallBlockListAdapter(Activity activity, String filter, ArrayList<LinkedHashMap<String, String>> linkedHashMaps) {
        this.activity = activity;
        this.filter = filter;
        this.linkedHashMaps = linkedHashMaps;
        this.myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        // filter must be non-null, because equals is called on it; both branches return the same
        // size.
        if (filter.equals("WHITE"))
            return linkedHashMaps.size();
        else return linkedHashMaps.size();
    }

    @Override
    public LinkedHashMap<String, String> getItem(int position) {
        return linkedHashMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflates only when no recycled view is offered, so each row view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.date_filter_row, parent, false);
        }
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            // FLAG_SECURE stops screenshots of the whole activity window, not just this list.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        TextView tvNumber = convertView.findViewById(R.id.subHeaderDate);
        tvNumber.setText(String.valueOf(position));
        return convertView;
    }
}
