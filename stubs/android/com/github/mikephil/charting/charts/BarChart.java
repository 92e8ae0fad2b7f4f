// Stand-in for MPAndroidChart's BarChart (the real library is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Draws each entry as a bar from zero to its value, centred on its x and the data's bar width
 * wide. With fit bars on, the x range grows by half a bar on each side so the outer bars show
 * whole.
 */
public class BarChart extends Chart<BarData> {

    private boolean fitBars;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    @Override
    protected void calcRange(float[] b) {
        b[2] = Math.min(b[2], 0);
        b[3] = Math.max(b[3], 0);
        super.calcRange(b);
        if (fitBars) {
            xMin -= getData().getBarWidth() / 2;
            xMax += getData().getBarWidth() / 2;
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = getData().getBarWidth() / 2;
        float zero = py(0);
        for (BarDataSet set : getData().getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                float top = py(e.getY());
                paint.setColor(set.getColor());
                canvas.drawRect(px(e.getX() - half), Math.min(top, zero),
                        px(e.getX() + half), Math.max(top, zero), paint);
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, e, px(e.getX()), Math.min(top, zero));
                }
            }
        }
    }
}
