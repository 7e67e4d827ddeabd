package com.valneza.enjaycrm.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

/**
 * The app's searchable spinner: a tap opens a dialog with a search box over its items instead of the plain
 * dropdown, and picking a row selects that item in the spinner.
 */
public class CustomSearchableSpinner extends SearchableSpinner {

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
