/*
 * Stores twelve values and, when run, passes them in the same order to
 * BasicDetailsFragment.fillMultiFieldValueInLayout. Like FillMultiFieldValueFromMapsTask, it puts
 * index first. Instead of a second map, it carries four String keys, key1 to key4.
 */
package com.valneza.enjaycrm.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

public final class FillMultiFieldValueInLayoutTask implements Runnable {
    public final BasicDetailsFragment fragment;
    public final int index;
    public final String value;
    public final String label;
    public final boolean isEnabled;
    public final LinearLayout layout;
    public final HashMap data;
    /**
     * key1 to key4 are four consecutive String parameters. Swapping any two still compiles, so
     * their order must match fillMultiFieldValueInLayout exactly.
     */
    public final String key1;
    public final String key2;
    public final String key3;
    public final String key4;
    public final HashMap extras;
    public final List items;

    public FillMultiFieldValueInLayoutTask(BasicDetailsFragment fragment, int index, String value, String label, boolean isEnabled, LinearLayout layout, HashMap data, String key1, String key2, String key3, String key4, HashMap extras, List items) {
        this.fragment = fragment;
        this.index = index;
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
    }

    @Override
    public final void run() {
        this.fragment.fillMultiFieldValueInLayout(this.index, this.value, this.label, this.isEnabled, this.layout, this.data, this.key1, this.key2, this.key3, this.key4, this.extras, this.items);
    }
}
