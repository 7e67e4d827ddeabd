/*
 * Delays a call to BasicDetailsFragment.fillMultiFieldValueFromMap by holding its eleven arguments
 * until run is invoked. It differs from FillMultiFieldValueAtTask by one extra HashMap, extras2,
 * placed right after extras. index still goes last.
 */
package com.valneza.enjaycrm.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

public final class FillMultiFieldValueFromMapTask implements Runnable {
    public final BasicDetailsFragment fragment;
    public final String value;
    public final String label;
    public final boolean isEnabled;
    public final LinearLayout layout;
    public final HashMap data;
    public final String key1;
    public final String key2;
    /**
     * data, extras and extras2 are raw HashMaps kept as the caller's references, so any change
     * made to them before run executes is seen by the fragment. Swapping two of them would also
     * still compile.
     */
    public final HashMap extras;
    public final HashMap extras2;
    public final List items;
    public final int index;

    public FillMultiFieldValueFromMapTask(BasicDetailsFragment fragment, String value, String label, boolean isEnabled, LinearLayout layout, HashMap data, String key1, String key2, HashMap extras, HashMap extras2, List items, int index) {
        this.fragment = fragment;
        this.value = value;
        this.label = label;
        this.isEnabled = isEnabled;
        this.layout = layout;
        this.data = data;
        this.key1 = key1;
        this.key2 = key2;
        this.extras = extras;
        this.extras2 = extras2;
        this.items = items;
        this.index = index;
    }

    @Override
    public final void run() {
        this.fragment.fillMultiFieldValueFromMap(this.value, this.label, this.isEnabled, this.layout, this.data, this.key1, this.key2, this.extras, this.extras2, this.items, this.index);
    }
}
