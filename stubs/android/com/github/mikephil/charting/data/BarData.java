// Stand-in for MPAndroidChart's BarData (the real library is not served here).
package com.github.mikephil.charting.data;

import java.util.Arrays;

/**
 * The bar data sets of a BarChart and the width of each bar in x units.
 */
public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }
}
