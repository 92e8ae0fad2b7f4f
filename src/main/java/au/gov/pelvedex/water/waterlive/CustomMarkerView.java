/*
 * Chart marker that shows the date and value of the highlighted point. It maps the entry's x value
 * to an index in the HistoricalValue list it was given, and it formats the time according to the
 * chart's time frame.
 */
package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomMarkerView extends MarkerView {

    private TextView tvContent;
    private List<HistoricalValue> values;
    private SiteHistoryTimeFrame timeFrame;

    private MPPointF mOffset;

    /**
     * values must hold one item per chart entry, in x order, because refreshContent indexes it by
     * x.
     */
    public CustomMarkerView (Context context, int layoutResource, SiteHistoryTimeFrame timeFrame, List<HistoricalValue> values) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
        this.values = values;
        this.timeFrame = timeFrame;
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {

        // This pattern applies only to time frames that none of the cases below name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM, dd, yyyy HH:mm");

        switch (timeFrame) {
            case SixMonth:
            case Year:
            case ThreeMonth:
                dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                break;
            case Week:
            case Month:
            case Day:
                dateFormat = new SimpleDateFormat("EE HH:mm");
                break;
                default:
                break;
        }


        // The x value is truncated to an int index, so an x of 3.7 reads values.get(3). An x that
        // is negative or not below values.size() throws IndexOutOfBoundsException.
        Date time = values.get((int)entry.getX()).getTime();
        String unit = values.get((int)entry.getX()).getType().getUnit();

        // For example "Jan 05, 2020" on the first line and "12.5 m" on the second, where the unit
        // comes from the value's type.
        tvContent.setText(String.format("%s\n%s %s", dateFormat.format(time), entry.getY(), unit));

        super.refreshContent(entry, highlight);
    }

    @Override
    public MPPointF getOffset() {

        // The offset is computed once, from the size at the first call, and reused after that. A
        // width of 120 and a height of 60 give (-60, -60), which centres the marker horizontally
        // just above the point.
        if (mOffset == null) {
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }

        return mOffset;
    }
}
