// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from the app's calls.
// What a PieChart shows: one data set; value settings made here go to that data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        dataSet.setValueFormatter(valueFormatter);
    }

    public void setValueTextSize(float valueTextSize) {
        dataSet.setValueTextSize(valueTextSize);
    }
}
