/*
 * Plots a site's historical values as either a line chart or a bar chart, chosen by the variable
 * type's query range. setupUi finds both charts in the host activity's view hierarchy and, while
 * UserDataService reports the help as unseen, shows a help dialog and marks it as shown.
 * showHistoricalData hides one chart, styles the other and turns each value into an entry at x
 * positions 0, 1, 2 and so on. It also builds a matching list of axis labels formatted for the
 * time frame. showPeriodError only reveals the error text.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.CustomLineChart;
import au.gov.pelvedex.water.waterlive.CustomMarkerView;
import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.HistoricalQueryRange;
import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;
import au.gov.pelvedex.water.waterlive.service.UserDataService;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EFragment(R.layout.fragment_site_history_graph)
public class SiteHistoryGraphFragment extends Fragment implements SiteHistoryFragment {

    protected CustomLineChart lineChart;
    protected BarChart barChart;
    /**
     * Variable id that decimalFormatForYAxis compares against to force three decimal places.
     */
    public static final int DischargePointStatusVarTo = 189;

    /**
     * These are instance fields, so each fragment has its own formatters; they use the device's
     * default locale and time zone.
     */
    public SimpleDateFormat DAY_FORMATTER = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat WEEK_FORMATTER = new SimpleDateFormat("EEE");
    public SimpleDateFormat MONTH_FORMATTER = new SimpleDateFormat("dd/MM");

    @ViewById(R.id.site_history_chart_error)
    protected TextView errorText;
    @ViewById(R.id.site_history_unit)
    protected TextView unit;

    /**
     * Saved to and restored from the instance-state bundle by the subclass.
     */
    @InstanceState
    protected boolean enableZoom;

    /**
     * Filled from colour resources by the subclass before the parent's onCreate runs.
     */
    @ColorRes(R.color.waterlive_blue)
    protected int waterLiuveBlue;
    @ColorRes(R.color.graph_blue_transparent)
    protected int waterLiveBlueTransparent;
    @ColorRes(R.color.graph_divider_bar)
    protected int graphDividerBarColour;

    @ColorRes(android.R.color.white)
    protected int white;

    @Bean
    protected UserDataService service;

    @AfterViews
    protected void setupUi() {
        // The charts are looked up in the activity, not in this fragment's own view, so they must
        // already be in the activity's layout when this runs.
        lineChart = getActivity().findViewById(R.id.line_chart);
        barChart = getActivity().findViewById(R.id.bar_chart);
        lineChart.setNoDataTextColor(Color.WHITE);
        barChart.setNoDataTextColor(Color.WHITE);

        if (!service.hasGraphHelpBeenShown()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.graph_use)
                    .setMessage(R.string.graph_use_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            // Marking the help as shown right after show() means later calls skip the dialog.
            service.markGraphHelpShown();
        }
    }

    @Override
    public void showHistoricalData(final String siteId, final SiteVariableType variableType, final SiteHistoryTimeFrame timeFrame, final List<HistoricalValue> hvs) {
        // Clears any earlier period error before drawing.
        errorText.setVisibility(View.GONE);
        final ArrayList<String> xAxisLineLabels;
        final ArrayList<String> xAxisBarLabels;
        // intData is true when the range is neither of the two instantaneous kinds. Such series
        // are drawn as bars; instantaneous series get the line chart.
        boolean intData = (!(variableType.getQueryRange() == HistoricalQueryRange.InstantaneousValueRange ||
                variableType.getQueryRange() == HistoricalQueryRange.AllInstantaneousValueRange));
        // Zero or one value draws nothing and leaves the unit text and both charts as they were.
        if (!hvs.isEmpty() && hvs.size() != 1) {
            unit.setText(variableType.getUnit());
            unit.setVisibility(View.VISIBLE);
            if (!intData) {
                //hide the barchart
                getActivity().findViewById(R.id.bar_chart).setVisibility(View.GONE);

                // Scaling, pinch zoom and double-tap zoom are all turned off, so the chart always
                // shows the whole series.
                lineChart.setScaleEnabled(false);
                lineChart.setPinchZoom(false);
                lineChart.setDescription(null);
                lineChart.getLegend().setEnabled(false);
                lineChart.getAxisRight().setEnabled(false);
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                lineChart.getXAxis().setDrawGridLines(false);
                lineChart.setDoubleTapToZoomEnabled(false);

                final List<Entry> hvsList = new ArrayList<Entry>();
                xAxisLineLabels = new ArrayList<>();
                // Entries use their list index as x, not the timestamp, so points are evenly
                // spaced and the index doubles as the key into the label list.
                int index = 0;
                for (HistoricalValue hv : hvs) {
                    hvsList.add(new Entry(index++, (float) hv.getValue()));
                    // Day labels show hours and minutes, Week labels show weekday names, and the
                    // four longer frames show day/month. Any other frame adds no label.
                    switch (timeFrame) {
                        case Day:
                            xAxisLineLabels.add(DAY_FORMATTER.format(hv.getTime()));
                            break;
                        case Week:
                            xAxisLineLabels.add(WEEK_FORMATTER.format(hv.getTime()));
                            break;
                        case Month:
                        case Year:
                        case SixMonth:
                        case ThreeMonth:
                            xAxisLineLabels.add(MONTH_FORMATTER.format(hv.getTime()));
                            break;

                        default:
                            break;
                    }
                }
                // The axis asks for labels at float positions and the cast truncates, so 2.0 maps
                // to the third label. Any position at or past the label count gets an empty
                // string.
                lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getAxisLabel(float value, AxisBase axis) {
                        int valueInt = (int) value;
                        if (valueInt >= xAxisLineLabels.size()) {
                            return "";
                        }
                        return xAxisLineLabels.get(valueInt);
                    }
                });
                LineDataSet line1 = new LineDataSet(hvsList, null);
                line1.setHighLightColor(Color.parseColor("#000000"));
                line1.setDrawCircles(false);
                line1.setDrawValues(false);
                line1.setDrawFilled(true);
                // Alpha is on a 0 to 255 scale, so 100 gives a fill of roughly 40 percent opacity.
                line1.setFillAlpha(100);
                line1.setFillColor(Color.parseColor("#70e0ff"));

                final LineData data1 = new LineData(line1);
                // The marker gets the same values and time frame that produced the entries.
                CustomMarkerView mv = new CustomMarkerView(getContext(), R.layout.graph_marker, timeFrame, hvs);
                lineChart.setMarker(mv);
                lineChart.setData(data1);
                lineChart.invalidate();
            } else {
                //hide the linechart
                getActivity().findViewById(R.id.line_chart).setVisibility(View.GONE);

                barChart.setScaleEnabled(false);
                barChart.setPinchZoom(false);
                barChart.setDescription(null);
                barChart.getLegend().setEnabled(false);
                barChart.getAxisRight().setEnabled(false);
                barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                barChart.getXAxis().setDrawGridLines(false);
                barChart.setDoubleTapToZoomEnabled(false);

                final List<BarEntry> hvsList = new ArrayList<>();
                xAxisBarLabels = new ArrayList<>();
                // As with the line chart, the index is both the bar's x position and its label
                // key.
                int index = 0;
                for (HistoricalValue hv : hvs) {
                    System.out.println("index is" + index);
                    hvsList.add(new BarEntry((index++), (float) hv.getValue()));
                    switch (timeFrame) {
                        case Day:
                            xAxisBarLabels.add(DAY_FORMATTER.format(hv.getTime()));
                            break;
                        case Week:
                            xAxisBarLabels.add(WEEK_FORMATTER.format(hv.getTime()));
                            break;
                        case Month:
                        case Year:
                        case SixMonth:
                        case ThreeMonth:
                            xAxisBarLabels.add(MONTH_FORMATTER.format(hv.getTime()));
                            break;

                        default:
                            break;
                    }
                }
                barChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getAxisLabel(float value, AxisBase axis) {
                        System.out.println("value is" + value);
                        // Negative axis positions have no bar and get a blank label. With three
                        // values, positions 0, 1 and 2 show labels and position 3 is blank.
                        if (value < 0) {
                            return "";
                        }
                        int i = (int) value;
                        if (i == xAxisBarLabels.size()) {
                            return "";
                        }
                        return xAxisBarLabels.get(i);
                    }
                });
                BarDataSet bar1 = new BarDataSet(hvsList, null);
                bar1.setHighLightColor(Color.parseColor("#000000"));
                bar1.setDrawValues(false);
                final BarData data = new BarData(bar1);
                // Fitting pads the x range by half a bar width at each end so the first and last
                // bars are not clipped. A width of 0.9 leaves a 0.1 gap between bars spaced one
                // unit apart.
                barChart.setFitBars(true);
                data.setBarWidth(.9f);
                CustomMarkerView mv = new CustomMarkerView(getContext(), R.layout.graph_marker, timeFrame, hvs);
                barChart.setMarker(mv);
                barChart.setData(data);
                barChart.invalidate();
            }
        }
    }

    /**
     * Returns three fixed decimals for the variable id in DischargePointStatusVarTo, and the
     * type's own format for every other type.
     */
    private DecimalFormat decimalFormatForYAxis(SiteVariableType variableType) {
        if (variableType.getVarToId() == DischargePointStatusVarTo) {
            return new DecimalFormat("0.000");
        }
        return variableType.getDecimalFormat();
    }

    @Override
    public void showPeriodError(String error) {
        // The charts are left as they were; only the error text is made visible.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }
}
