/*
 * Holds the eleven arguments of BasicDetailsFragment.fillMultiFieldValueFromMaps and makes the
 * call when run is invoked. It takes the same values as FillMultiFieldValueFromMapTask but puts
 * index first. The two constructors therefore cannot be swapped for each other, even though their
 * other parameters match.
 */
package com.valneza.enjaycrm.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

public final class FillMultiFieldValueFromMapsTask implements Runnable {
    public final BasicDetailsFragment fragment;
    /**
     * index is an int copied when the Runnable is built, so later changes to the variable it came
     * from do not reach run.
     */
    public final int index;
    public final String value;
    public final String label;
    public final boolean isEnabled;
    public final LinearLayout layout;
    public final HashMap data;
    public final String key1;
    public final String key2;
    public final HashMap extras;
    public final HashMap extras2;
    public final List items;

    public FillMultiFieldValueFromMapsTask(BasicDetailsFragment fragment, int index, String value, String label, boolean isEnabled, LinearLayout layout, HashMap data, String key1, String key2, HashMap extras, HashMap extras2, List items) {
        this.fragment = fragment;
        this.index = index;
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
    }

    @Override
    public final void run() {
        this.fragment.fillMultiFieldValueFromMaps(this.index, this.value, this.label, this.isEnabled, this.layout, this.data, this.key1, this.key2, this.extras, this.extras2, this.items);
    }
}
