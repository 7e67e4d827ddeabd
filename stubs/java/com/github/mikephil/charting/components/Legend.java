// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from the app's calls.
// The legend of a chart: a key of slice colours and labels, drawn by the chart under the pie.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm {
        CIRCLE
    }

    public enum LegendHorizontalAlignment {
        CENTER
    }

    private boolean wordWrapEnabled;

    /** Keys are drawn as circles, the only form the app asks for. */
    public void setForm(LegendForm form) {
    }

    /** When on, keys that don't fit the width go on to the next line. */
    public void setWordWrapEnabled(boolean wordWrapEnabled) {
        this.wordWrapEnabled = wordWrapEnabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }

    /** Each line of keys is centred, the only alignment the app asks for. */
    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
    }
}
