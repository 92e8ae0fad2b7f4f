// Stand-in for MPAndroidChart's LineData (the real library is not served here).
package com.github.mikephil.charting.data;

import java.util.Arrays;

/**
 * The line data sets of a LineChart.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
