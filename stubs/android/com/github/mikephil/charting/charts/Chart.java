// Stand-in for MPAndroidChart's Chart base class (the real library is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * A chart view that keeps its data and axes and draws them scaled to the view: grid lines, axis
 * labels, the data sets (drawn by the subclass) and, after a tap, the nearest value highlighted
 * with the marker. Zoom settings are only kept; this stand-in does not zoom.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private static final int GRID_COLOR = Color.rgb(200, 200, 200);

    private T data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ValueFormatter valueFormatter = new ValueFormatter() {
    };
    private MarkerView marker;
    private Highlight highlight;
    private Entry highlightEntry;

    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The area the data is drawn in, worked out by prepare(). */
    protected final RectF content = new RectF();
    protected float xMin, xMax, yMin, yMax;
    private float[] xTicks;
    private float[] yTicks;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlightEntry = null;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Draws the data sets inside content; the canvas is clipped to it. */
    protected abstract void drawData(Canvas canvas);

    /**
     * Sets xMin, xMax, yMin and yMax from the data bounds {xMin, xMax, yMin, yMax}, leaving 10%
     * room above and below the values (none beyond a bound of zero).
     */
    protected void calcRange(float[] b) {
        float pad = (b[3] - b[2]) * 0.1f;
        if (pad == 0) {
            pad = Math.max(1, Math.abs(b[3]) * 0.1f);
        }
        xMin = b[0];
        xMax = b[1];
        yMin = b[2] == 0 ? 0 : b[2] - pad;
        yMax = b[3] == 0 ? 0 : b[3] + pad;
        if (xMax == xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
    }

    protected float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    protected void drawValue(Canvas canvas, Entry e, float px, float py) {
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(valueFormatter.getFormattedValue(e.getY()), px, py - paint.getTextSize() / 2, paint);
    }

    /** Works out the ranges, ticks and content area; false when there is nothing to draw. */
    private boolean prepare() {
        if (data == null || data.getEntryCount() == 0) {
            return false;
        }
        calcRange(data.getBounds());
        xTicks = ticks(xMin, xMax);
        yTicks = ticks(yMin, yMax);
        float labelWidth = 0;
        for (float y : yTicks) {
            labelWidth = Math.max(labelWidth, paint.measureText(axisLabel(axisLeft, y)));
            labelWidth = Math.max(labelWidth, paint.measureText(axisLabel(axisRight, y)));
        }
        float gap = paint.getTextSize() / 2;
        float labelHeight = paint.getTextSize() + gap;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(getPaddingLeft() + gap + (axisLeft.isEnabled() ? labelWidth + gap : 0),
                getPaddingTop() + gap + (xAxis.isEnabled() && !bottom ? labelHeight : 0),
                getWidth() - getPaddingRight() - gap - (axisRight.isEnabled() ? labelWidth + gap : 0),
                getHeight() - getPaddingBottom() - gap - (xAxis.isEnabled() && bottom ? labelHeight : 0));
        return content.width() > 0 && content.height() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data with zero entries also gets the no-data text here, while MPAndroidChart shows that
        // text only when the data is null.
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (!prepare()) {
            return;
        }
        float gap = paint.getTextSize() / 2;
        for (float y : yTicks) {
            float py = py(y);
            // Horizontal grid lines follow only the left axis: setDrawGridLines on the right axis
            // is ignored, and turning off the left axis removes them. MPAndroidChart draws the
            // grid of each enabled y axis.
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(GRID_COLOR);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            paint.setColor(Color.BLACK);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLabel(axisLeft, y), content.left - gap, py + gap / 2, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisLabel(axisRight, y), content.right + gap, py + gap / 2, paint);
            }
        }
        if (xAxis.isEnabled()) {
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float labelY = bottom ? content.bottom + gap + paint.getTextSize() : content.top - gap;
            for (float x : xTicks) {
                float px = px(x);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(GRID_COLOR);
                    canvas.drawLine(px, content.top, px, content.bottom, paint);
                }
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(axisLabel(xAxis, x), px, labelY, paint);
            }
        }
        int saved = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(saved);
        // Only a vertical line marks the highlight here. In MPAndroidChart a line chart also draws
        // a horizontal highlight line by default, and a bar chart shades the highlighted bar.
        if (highlightEntry != null) {
            float px = px(highlightEntry.getX());
            paint.setColor(data.getDataSets().get(highlight.getDataSetIndex()).getHighLightColor());
            canvas.drawLine(px, content.top, px, content.bottom, paint);
            // The marker's top left goes at the point plus getOffset() and may run past the view's
            // edge. MPAndroidChart's MarkerView shifts itself to stay inside the chart.
            if (marker != null) {
                marker.refreshContent(highlightEntry, highlight);
                marker.draw(canvas, px, py(highlightEntry.getY()));
            }
        }
    }

    /**
     * A tap highlights the value nearest to it along x; tapping the highlighted value again
     * clears the highlight.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!prepare()) {
            return super.onTouchEvent(event);
        }
        // Any finger lift counts as a tap here, even at the end of a drag. MPAndroidChart detects
        // single taps with a gesture detector and uses double taps to zoom.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = xMin + (event.getX() - content.left) / content.width() * (xMax - xMin);
            List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
            Entry nearest = null;
            int setIndex = -1;
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getEntries()) {
                    if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                        nearest = e;
                        setIndex = i;
                    }
                }
            }
            if (nearest == highlightEntry) {
                highlight = null;
                highlightEntry = null;
            } else {
                highlight = new Highlight(nearest.getX(), nearest.getY(), setIndex);
                highlightEntry = nearest;
            }
            invalidate();
        }
        return true;
    }

    private static String axisLabel(AxisBase axis, float value) {
        return axis.getValueFormatter().getAxisLabel(value, axis);
    }

    /** About six evenly spaced round values (steps of 1, 2 or 5 times a power of ten) in [min, max]. */
    private static float[] ticks(float min, float max) {
        double raw = (max - min) / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        float step = (float) ((r > 5 ? 10 : r > 2 ? 5 : r > 1 ? 2 : 1) * magnitude);
        int first = (int) Math.ceil(min / step);
        int last = (int) Math.floor(max / step);
        float[] ticks = new float[Math.max(0, last - first + 1)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = (first + i) * step;
        }
        return ticks;
    }
}
