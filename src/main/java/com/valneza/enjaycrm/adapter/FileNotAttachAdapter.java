/*
 * Shows a numbered list of files with their sizes in megabytes, built from a map of file name to
 * size. The constructor copies the map's entries into a list in the map's iteration order. getView
 * renders each entry as its position number and name beside its size.
 */
package com.valneza.enjaycrm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.Map;

public class FileNotAttachAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Untyped list of the map's entries; getItem casts each element back to a name-and-size entry.
     */
    private final ArrayList mData;
    final MySharedPreference myPreference;

    public FileNotAttachAdapter(Activity activity, Map<String, Double> sfileNameMAp) {
        this.activity = activity;
        mData = new ArrayList();
        mData.addAll(sfileNameMAp.entrySet());

        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map.Entry<String, Double> getItem(int index) {
        return (Map.Entry) mData.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_not_attched_list_items, parent, false);
        }

        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Map.Entry<String, Double> item = getItem(position);
        // The size text comes from Double.toString, so 2.5 gives "2.5 MB".
        String file_size = item.getValue().toString() + " MB";
        // Numbering starts at 1 with a leading space, so position 0 and "report.pdf" give " 1.
        // report.pdf".
        String file_name = " " + (position + 1) + ". " + item.getKey();

        TextView txt_fNAme = view.findViewById(R.id.txt_fileNAme);
        TextView txt_filesize = view.findViewById(R.id.txt_filesize);

        txt_fNAme.setText(file_name);
        txt_filesize.setText(file_size);
        return view;
    }
}
