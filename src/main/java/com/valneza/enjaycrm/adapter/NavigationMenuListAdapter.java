package com.valneza.enjaycrm.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valneza.enjaycrm.model.NavigationMenuList;

import java.util.ArrayList;

/**
 * Rows of NavigationMenuList in two modes. "main" is the drawer of MainActivity: the icon at the
 * start of the label, with the "Others" row drawn as a bold section header. Any other mode
 * ("mail") lists people: the name with the designation, when there is one, on a second line.
 * <p>
 * The search filter is ArrayAdapter's own: it matches the typed text against the start of
 * toString() or of any word in it, ignoring case, so drawer entries match by label and people by
 * name. The "Others" header has an empty toString() and drops out of any search.
 */
public class NavigationMenuListAdapter extends ArrayAdapter<NavigationMenuList> {

    private final String mode;
    private final float density;

    public NavigationMenuListAdapter(Context context, ArrayList<NavigationMenuList> menuList, String mode) {
        super(context, 0, menuList);
        this.mode = mode;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        NavigationMenuList item = getItem(position);
        if ("main".equals(mode)) {
            return getMenuView(item, convertView, parent);
        }
        return getPersonView(item, convertView, parent);
    }

    private View getMenuView(NavigationMenuList item, View convertView, ViewGroup parent) {
        TextView label = (TextView) (convertView instanceof TextView ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        label.setText(item.getMenuLabel());
        label.setCompoundDrawablePadding(Math.round(16 * density));
        if ("Others".equals(item.getMenuLabel())) {
            label.setTypeface(Typeface.DEFAULT_BOLD);
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            label.setTypeface(Typeface.DEFAULT);
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
        }
        return label;
    }

    private View getPersonView(NavigationMenuList item, View convertView, ViewGroup parent) {
        View view = convertView != null && convertView.findViewById(android.R.id.text2) != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView name = view.findViewById(android.R.id.text1);
        TextView designation = view.findViewById(android.R.id.text2);
        name.setText(item.getName());
        String title = item.getDesignation();
        designation.setText(title);
        designation.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
