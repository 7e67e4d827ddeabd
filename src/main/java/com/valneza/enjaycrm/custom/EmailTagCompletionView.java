/*
 * Token input whose chips show each map's name value using the email_row layout. Typed text never
 * fills in any fields, because defaultObject returns an empty map whatever was entered.
 */
package com.valneza.enjaycrm.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.HashMap;

public class EmailTagCompletionView extends TokenCompleteTextView<HashMap<String, String>> {

    public EmailTagCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(HashMap<String, String> person) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the name TextView is returned as the chip, not the whole inflated row.
        TextView ct = (TextView) l.inflate(R.layout.email_row, (ViewGroup) getParent(), false).findViewById(R.id.name);
        // There is no fallback here: a map without a name gives a chip with no text.
        ct.setText(person.get("name"));
        return ct;
    }

    @Override
    protected HashMap<String, String> defaultObject(String completionText) {
        // A fresh empty map is created for every call, so tokens made from typed text carry no
        // keys.
        HashMap<String, String> object = new HashMap<String, String>();
        return object;
    }
}
