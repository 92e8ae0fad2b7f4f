// Stand-in for MPAndroidChart's ChartData (the real library is not served here).
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The data sets of one chart, with the bounds of all their entries.
 */
public abstract class ChartData<S extends DataSet<? extends Entry>> {

    private final List<S> dataSets;

    protected ChartData(List<S> dataSets) {
        this.dataSets = dataSets;
    }

    public List<S> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (S set : dataSets) {
            count += set.getEntries().size();
        }
        return count;
    }

    /**
     * Smallest and largest x and y over all entries, as {xMin, xMax, yMin, yMax}. Only call this
     * when there is at least one entry.
     */
    public float[] getBounds() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (S set : dataSets) {
            for (Entry e : set.getEntries()) {
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b;
    }
}
