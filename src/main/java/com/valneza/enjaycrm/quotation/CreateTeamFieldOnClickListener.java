/*
 * Captures fourteen values at construction and, on each click, hands them unchanged to
 * BasicDetailsFragment.createTeamFieldOnClick, followed by the clicked view. The argument order
 * matches the constructor's. Adding or removing a value means editing the field list, the
 * constructor and the call together. The raw items list is stored as the reference the caller
 * passed in.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

public final class CreateTeamFieldOnClickListener implements View.OnClickListener {
    public final BasicDetailsFragment fragment;
    public final EditText text;
    public final LinearLayout layout;
    /**
     * idName through domName are five consecutive String parameters, so the compiler cannot check
     * their order either, and it must match createTeamFieldOnClick.
     */
    public final String idName;
    public final String labelValue;
    public final String viewType;
    public final String relateModule;
    public final String domName;
    public final boolean isEnabled;
    public final String fieldAccess;
    public final String mapping;
    public final String relate;
    public final String mappingRelationship;
    /**
     * innerLayout is a second LinearLayout besides layout. Both have the same type, so passing
     * them in swapped order would still compile.
     */
    public final LinearLayout innerLayout;
    public final List items;

    public CreateTeamFieldOnClickListener(BasicDetailsFragment fragment, EditText text, LinearLayout layout, String idName, String labelValue, String viewType, String relateModule, String domName, boolean isEnabled, String fieldAccess, String mapping, String relate, String mappingRelationship, LinearLayout innerLayout, List items) {
        this.fragment = fragment;
        this.text = text;
        this.layout = layout;
        this.idName = idName;
        this.labelValue = labelValue;
        this.viewType = viewType;
        this.relateModule = relateModule;
        this.domName = domName;
        // Unlike CreateTeamFieldOnSelectListener, this class has one boolean, placed between domName
        // and fieldAccess.
        this.isEnabled = isEnabled;
        this.fieldAccess = fieldAccess;
        this.mapping = mapping;
        this.relate = relate;
        this.mappingRelationship = mappingRelationship;
        this.innerLayout = innerLayout;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last. fieldAccess to mappingRelationship must stay in order, because
        // the compiler cannot check it.
        this.fragment.createTeamFieldOnClick(this.text, this.layout, this.idName, this.labelValue, this.viewType, this.relateModule, this.domName, this.isEnabled, this.fieldAccess, this.mapping, this.relate, this.mappingRelationship, this.innerLayout, this.items, view);
    }
}
