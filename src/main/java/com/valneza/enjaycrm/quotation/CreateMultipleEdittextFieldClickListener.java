package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

/**
 * Binds two IconicsTextViews, two keys and two layouts to a click for
 * createMultipleEdittextFieldOnClick.
 */
public final class CreateMultipleEdittextFieldClickListener implements View.OnClickListener {
    public final BasicDetailsFragment fragment;
    public final IconicsTextView addView;
    public final String key1;
    public final String key2;
    public final boolean isEnabled;
    public final LinearLayout layout;
    public final LinearLayout layout2;
    public final List items;
    public final IconicsTextView removeView;

    public CreateMultipleEdittextFieldClickListener(BasicDetailsFragment fragment, IconicsTextView addView, String key1, String key2, boolean isEnabled, LinearLayout layout, LinearLayout layout2, List items, IconicsTextView removeView) {
        this.fragment = fragment;
        this.addView = addView;
        this.key1 = key1;
        this.key2 = key2;
        this.isEnabled = isEnabled;
        this.layout = layout;
        this.layout2 = layout2;
        this.items = items;
        this.removeView = removeView;
    }

    @Override
    public final void onClick(View view) {
        // addView goes first and removeView just before the clicked view. Both are
        // IconicsTextView, so swapping them compiles silently.
        this.fragment.createMultipleEdittextFieldOnClick(this.addView, this.key1, this.key2, this.isEnabled, this.layout, this.layout2, this.items, this.removeView, view);
    }
}
