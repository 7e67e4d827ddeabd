/*
 * Token input for phone numbers: chips from the email_row layout show the contact's name when
 * present and otherwise its mobile number. Free text becomes a token holding the first phone
 * number found in it.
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

public class MobileCompletionView extends TokenCompleteTextView<HashMap<String, String>> {

    public MobileCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(HashMap<String, String> person) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView ct = (TextView) l.inflate(R.layout.email_row, (ViewGroup) getParent(), false).findViewById(R.id.name);

        String mobile = person.get("mobile");
        String name = person.get("name");

        if ((mobile == null || mobile.equals("")) || (mobile == null || mobile.equals("null"))) {
            mobile = person.get("mobile");
        } else {
            if (name == null || name.equals("") || name.equals("null")) {
                name = person.get("name");
            }
        }

        // Empty values and the literal string "null" are skipped. Mobile is written first and name
        // second, so when both are usable the name wins; for example, name "Sales desk" with
        // mobile "98765" shows "Sales desk". If neither is usable, the TextView keeps whatever
        // text the layout gave it.
        if ((mobile != null && !mobile.equals("")) && !mobile.equals("null")) {
            ct.setText(mobile);
        }

        if ((name != null && !name.equals("")) && !name.equals("null")) {
            ct.setText(name);
        }


        return ct;
    }

    @Override
    protected HashMap<String, String> defaultObject(String completionText) {

        // Patterns.PHONE matches loosely, so the first run of digits and phone punctuation it
        // finds is stored under mobile. Text without such a run yields an empty map rather than
        // null.
        Pattern p = Patterns.PHONE;
        Matcher m = p.matcher(completionText);
        if (m.find()) {
            MatchResult mResult = m.toMatchResult();
            String phone = mResult.group(0);

            HashMap<String, String> object = new HashMap<String, String>();
            object.put("mobile", phone);
            return object;
        } else {
            HashMap<String, String> object = new HashMap<String, String>();
            return object;
        }
    }
}
