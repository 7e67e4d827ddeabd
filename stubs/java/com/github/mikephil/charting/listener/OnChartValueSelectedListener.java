// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from the app's calls.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    /** A tap selected the value e (h says which). */
    void onValueSelected(Entry e, Highlight h);

    /** A tap took the selection away. */
    void onNothingSelected();
}
