// Stand-in for MPAndroidChart's YAxis (the real library is not served here).
package com.github.mikephil.charting.components;

/**
 * A vertical axis, on the left or right of the chart.
 */
public class YAxis extends AxisBase {
}
