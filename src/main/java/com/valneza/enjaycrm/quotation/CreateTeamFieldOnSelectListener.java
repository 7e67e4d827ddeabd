/*
 * On each click, forwards seventeen captured values and then the clicked view to
 * BasicDetailsFragment.createTeamFieldOnSelect. Unlike CreateTeamFieldOnClickListener, it starts
 * with an isPrimary flag where that class has an EditText. It also adds an ImageView, a
 * TextInputLayout and a RadioButton after the list. All fields are final and set once in the
 * constructor, so the listener passes the same references on every click.
 */
package com.valneza.enjaycrm.quotation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public final class CreateTeamFieldOnSelectListener implements View.OnClickListener {
    public final BasicDetailsFragment fragment;
    /**
     * isPrimary is the first argument to createTeamFieldOnSelect, ahead of layout, and keeps that
     * place in both the constructor and the call.
     */
    public final boolean isPrimary;
    public final LinearLayout layout;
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
    public final LinearLayout innerLayout;
    /**
     * items is a raw List stored as the caller's reference, so the fragment receives that same
     * list object.
     */
    public final List items;
    /**
     * icon, inputLayout and radio follow items and come before the clicked view, in this order, in
     * both the constructor and the call.
     */
    public final ImageView icon;
    public final TextInputLayout inputLayout;
    public final RadioButton radio;

    public CreateTeamFieldOnSelectListener(BasicDetailsFragment fragment, boolean isPrimary, LinearLayout layout, String idName, String labelValue, String viewType, String relateModule, String domName, boolean isEnabled, String fieldAccess, String mapping, String relate, String mappingRelationship, LinearLayout innerLayout, List items, ImageView icon, TextInputLayout inputLayout, RadioButton radio) {
        this.fragment = fragment;
        this.isPrimary = isPrimary;
        this.layout = layout;
        this.idName = idName;
        this.labelValue = labelValue;
        this.viewType = viewType;
        this.relateModule = relateModule;
        this.domName = domName;
        // isEnabled sits between domName and fieldAccess in both the constructor and the call.
        // Swapping it with isPrimary still compiles but passes the wrong boolean.
        this.isEnabled = isEnabled;
        this.fieldAccess = fieldAccess;
        this.mapping = mapping;
        this.relate = relate;
        this.mappingRelationship = mappingRelationship;
        this.innerLayout = innerLayout;
        this.items = items;
        this.icon = icon;
        this.inputLayout = inputLayout;
        this.radio = radio;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.createTeamFieldOnSelect(this.isPrimary, this.layout, this.idName, this.labelValue, this.viewType, this.relateModule, this.domName, this.isEnabled, this.fieldAccess, this.mapping, this.relate, this.mappingRelationship, this.innerLayout, this.items, this.icon, this.inputLayout, this.radio, view);
    }
}
