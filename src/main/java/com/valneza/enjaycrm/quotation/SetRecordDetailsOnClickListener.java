/*
 * On click, calls BasicDetailsFragment.setRecordDetailsOnClick with the TextInputLayout, name,
 * parent module, parent record id and TextView captured in the constructor. It matches
 * SetRecordDetailsAfterClickListener field for field. If the argument list of either fragment
 * method changes, the matching listener must be changed too.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class SetRecordDetailsOnClickListener implements View.OnClickListener {
    /**
     * The listener keeps a strong reference to the fragment for as long as the listener itself is
     * reachable.
     */
    public final BasicDetailsFragment fragment;
    public final TextInputLayout layout;
    public final String name;
    public final String parentModule;
    public final String parentRecordId;
    public final TextView textView;

    public SetRecordDetailsOnClickListener(BasicDetailsFragment fragment, TextInputLayout layout, String name, String parentModule, String parentRecordId, TextView textView) {
        this.fragment = fragment;
        this.layout = layout;
        this.name = name;
        this.parentModule = parentModule;
        this.parentRecordId = parentRecordId;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        // this.textView is the captured TextView, while the view parameter is the one clicked and is
        // passed last.
        this.fragment.setRecordDetailsOnClick(this.layout, this.name, this.parentModule, this.parentRecordId, this.textView, view);
    }
}
