package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * The line chart of the site history graph, declared as line_chart in the layout.
 */
public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
