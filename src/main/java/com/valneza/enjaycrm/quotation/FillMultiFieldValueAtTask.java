/*
 * Packs the arguments of BasicDetailsFragment.fillMultiFieldValueAt into a Runnable, so the call
 * can be handed to anything that runs Runnables and made later. When run is called, it passes
 * every field in the order the constructor took them, with index last.
 */
package com.valneza.enjaycrm.quotation;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

public final class FillMultiFieldValueAtTask implements Runnable {
    public final BasicDetailsFragment fragment;
    public final String value;
    public final String label;
    public final boolean isEnabled;
    public final LinearLayout layout;
    public final HashMap data;
    public final String key1;
    public final String key2;
    public final HashMap extras;
    public final List items;
    /**
     * index is an int copied at construction, so run uses the value from that moment even if the
     * caller's counter changes afterwards.
     */
    public final int index;

    public FillMultiFieldValueAtTask(BasicDetailsFragment fragment, String value, String label, boolean isEnabled, LinearLayout layout, HashMap data, String key1, String key2, HashMap extras, List items, int index) {
        this.fragment = fragment;
        this.value = value;
        this.label = label;
        this.isEnabled = isEnabled;
        this.layout = layout;
        this.data = data;
        this.key1 = key1;
        this.key2 = key2;
        this.extras = extras;
        this.items = items;
        this.index = index;
    }

    @Override
    public final void run() {
        this.fragment.fillMultiFieldValueAt(this.value, this.label, this.isEnabled, this.layout, this.data, this.key1, this.key2, this.extras, this.items, this.index);
    }
}
