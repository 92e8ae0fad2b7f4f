/*
 * Shows historical values as a table with one inflated row per value, each row holding the
 * formatted time and the formatted value. showHistoricalData hides the error text, shows the
 * table, sets the column heading from the variable type and rebuilds every row. showPeriodError
 * does the reverse: it hides the table and shows the message.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_site_history_table)
public class SiteHistoryTableFragment extends Fragment implements SiteHistoryFragment {

    @ViewById(R.id.site_history_table_value_heading)
    protected TextView valueHeadingText;
    @ViewById(R.id.site_history_table)
    protected View table;
    @ViewById(R.id.site_history_table_body)
    protected LinearLayout tableBody;
    @ViewById(R.id.site_history_table_error)
    protected TextView errorText;

    @Override
    public void showHistoricalData(String siteId, SiteVariableType variableType, SiteHistoryTimeFrame timeFrame, List<HistoricalValue> hvs) {
        errorText.setVisibility(View.GONE);
        table.setVisibility(View.VISIBLE);
        valueHeadingText.setText(variableType.getNameAndUnitUppercase());
        // Rows are cleared first, so each call replaces the previous period's rows instead of
        // adding to them. An empty list leaves only the heading.
        tableBody.removeAllViews();
        for (HistoricalValue hv : hvs) {
            // Inflating with the body as parent but attachToRoot false applies the body's layout
            // params; addView then attaches the row exactly once.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.view_site_history_table_row, tableBody, false);
            ((TextView)row.findViewById(R.id.site_history_row_heading)).setText(hv.getFormattedTime());
            ((TextView)row.findViewById(R.id.site_history_row_data)).setText(hv.getFormattedValue());
            tableBody.addView(row);
        }
    }

    @Override
    public void showPeriodError(String error) {
        errorText.setVisibility(View.VISIBLE);
        table.setVisibility(View.GONE);
        errorText.setText(error);
    }
}
