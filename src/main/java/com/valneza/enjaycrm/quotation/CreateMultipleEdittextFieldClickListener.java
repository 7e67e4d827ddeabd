/*
 * Forwards a click to BasicDetailsFragment.createMultipleEdittextFieldOnClick, with the clicked
 * view added last. It passes the two icon views, the view type, the header title, the enabled
 * flag, two layouts and a list, all captured at construction. The listener has no logic of its
 * own, so what a click does depends only on the fragment method and these captured values.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

public final class CreateMultipleEdittextFieldClickListener implements View.OnClickListener {
    public final BasicDetailsFragment fragment;
    public final IconicsTextView addRemoveField;
    public final String viewType;
    public final String headerTitle;
    public final boolean isEnabled;
    public final LinearLayout mainEmailLayout;
    public final LinearLayout mainLayout;
    /**
     * The raw List is stored as the reference given to the constructor, so any change made to that
     * list before a click is seen when the fragment receives it.
     */
    public final List views;
    public final IconicsTextView popMenu;

    public CreateMultipleEdittextFieldClickListener(BasicDetailsFragment fragment, IconicsTextView addRemoveField, String viewType, String headerTitle, boolean isEnabled, LinearLayout mainEmailLayout, LinearLayout mainLayout, List views, IconicsTextView popMenu) {
        this.fragment = fragment;
        this.addRemoveField = addRemoveField;
        this.viewType = viewType;
        this.headerTitle = headerTitle;
        this.isEnabled = isEnabled;
        this.mainEmailLayout = mainEmailLayout;
        this.mainLayout = mainLayout;
        this.views = views;
        this.popMenu = popMenu;
    }

    @Override
    public final void onClick(View view) {
        // addRemoveField goes first and popMenu just before the clicked view. Both are
        // IconicsTextView, so swapping them compiles silently.
        this.fragment.createMultipleEdittextFieldOnClick(this.addRemoveField, this.viewType, this.headerTitle, this.isEnabled, this.mainEmailLayout, this.mainLayout, this.views, this.popMenu, view);
    }
}
