// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from the app's calls.
// A selected value: for a pie, x is the index of the slice.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
