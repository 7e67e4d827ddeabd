/*
 * Token input for email recipients in which each token is a string map. A token is shown as a chip
 * from the email_row layout, with the contact's name or, failing that, its email address. Text
 * committed without picking a suggestion becomes a token holding the first email address found in
 * it.
 */
package com.valneza.enjaycrm.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.enjaycrm.activity.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.HashMap;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailCompletionView extends TokenCompleteTextView<HashMap<String, String>> {

    public EmailCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(HashMap<String, String> person) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the name TextView is returned, not the whole inflated row. The parent is used only
        // for layout parameters, because attach is false.
        TextView ct = (TextView) l.inflate(R.layout.email_row, (ViewGroup) getParent(), false).findViewById(R.id.name);
        String name = person.get("name");
        // An empty name or the literal string "null" counts as missing, so such contacts show
        // their email address instead.
        if ((name != null && !name.equals("") && !name.equals("null"))) {
            ct.setText(name);
        } else {
            ct.setText(person.get("email_address"));
        }
        return ct;
    }

    @Override
    protected HashMap<String, String> defaultObject(String completionText) {
        Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(completionText);
        if (m.find()) {
            MatchResult mResult = m.toMatchResult();
            String email = mResult.group(0);

            HashMap<String, String> object = new HashMap<String, String>();
            object.put("email_address", email);
            object.put("original_email_address", email);
            return object;
        } else {
            HashMap<String, String> object = new HashMap<String, String>();
            return object;
        }
    }
}
