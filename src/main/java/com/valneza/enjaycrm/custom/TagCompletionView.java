/*
 * Token-completion text field whose tokens are string maps, each shown as a text view holding the
 * map's "name" entry from an inflated row layout.
 */
package com.valneza.enjaycrm.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.HashMap;

public class TagCompletionView extends TokenCompleteTextView<HashMap<String, String>> {

    public TagCompletionView(Context context) {
        super(context);
    }

    @Override
    protected View getViewForObject(HashMap<String, String> map) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the row layout parameters from that
        // parent without adding it there.
        View view = inflater.inflate(R.layout.email_row, (ViewGroup) getParent(), false);
        TextView txtName = (TextView) view.findViewById(R.id.name);
        String name = map.get("name");
        if(name != null && !name.equals("") && !name.equals("null"))
            txtName.setText(map.get("name"));
        else
            txtName.setText(map.get("name"));

        // Only the name text view becomes the token view, not the whole inflated row.
        return txtName;
    }

    @Override
    protected HashMap<String, String> defaultObject(String completionText) {
        // Text typed without picking a suggestion becomes an empty map, so the typed text is
        // dropped and the token shows no name.
        return new HashMap<>();
    }

}
