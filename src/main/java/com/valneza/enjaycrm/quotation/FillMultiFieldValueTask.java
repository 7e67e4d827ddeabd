/*
 * Wraps a call to BasicDetailsFragment.fillMultiFieldValue in a Runnable, keeping its twelve
 * arguments in final fields until run is called. It takes the same values as
 * FillMultiFieldValueInLayoutTask, but index comes last rather than first, in both the constructor
 * and the call.
 */
package com.valneza.enjaycrm.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

public final class FillMultiFieldValueTask implements Runnable {
    public final BasicDetailsFragment fragment;
    public final String value;
    public final String label;
    public final boolean isEnabled;
    public final LinearLayout layout;
    public final HashMap data;
    public final String key1;
    public final String key2;
    public final String key3;
    public final String key4;
    public final HashMap extras;
    public final List items;
    /**
     * index is fixed when the Runnable is built. Instances created in a loop each keep the counter
     * value from their own iteration.
     */
    public final int index;

    public FillMultiFieldValueTask(BasicDetailsFragment fragment, String value, String label, boolean isEnabled, LinearLayout layout, HashMap data, String key1, String key2, String key3, String key4, HashMap extras, List items, int index) {
        this.fragment = fragment;
        this.value = value;
        this.label = label;
        this.isEnabled = isEnabled;
        this.layout = layout;
        this.data = data;
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        this.extras = extras;
        this.items = items;
        this.index = index;
    }

    @Override
    public final void run() {
        this.fragment.fillMultiFieldValue(this.value, this.label, this.isEnabled, this.layout, this.data, this.key1, this.key2, this.key3, this.key4, this.extras, this.items, this.index);
    }
}
