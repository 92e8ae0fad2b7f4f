/*
 * Shows one measured value of a site: its type name and icon, the value with its unit, a short
 * extra line, the last update time, a trend arrow and an optional alert icon. The child views are
 * bound by SiteInstantaneousValueView_ from view_site_instantaneous_value. setInstantaneousValue
 * therefore works only on an inflated, bound view and with a non-null value. When the reading is
 * too old, the value row is hidden and a no-data notice takes its place.
 */
package au.gov.pelvedex.water.waterlive.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_site_instantaneous_value)
public class SiteInstantaneousValueView extends FrameLayout {

    @ViewById(R.id.site_measurement_type)
    protected TextView type;

    @ViewById(R.id.site_measurement_value)
    protected TextView value;

    @ViewById(R.id.site_measurement_updated)
    protected TextView updated;

    @ViewById(R.id.site_measurement_type_icon)
    protected ImageView icon;

    @ViewById(R.id.site_mini_info_value)
    protected TextView miniInfo;
    /**
     * Lets callers read back which value is shown; it is null until setInstantaneousValue has run.
     */
    private InstantaneousValue instantaneousValue;

    public SiteInstantaneousValueView(Context context) {
        super(context);
    }

    public SiteInstantaneousValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SiteInstantaneousValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InstantaneousValue getInstantaneousValue() {
        return instantaneousValue;
    }

    public void setInstantaneousValue(InstantaneousValue iv, boolean hasAlert) {
        instantaneousValue = iv;
        type.setText(iv.getType().getName());
        icon.setImageResource(iv.getType().getIcon());

        if (iv.isLastUpdateTimeTooLate()) {
            updated.setText(R.string.no_current_data);
            // getDimension returns pixels, hence COMPLEX_UNIT_PX; the one-argument setTextSize
            // would treat the number as sp and scale it again.
            updated.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.site_measurment_no_data_size));

            value.setVisibility(GONE);
        } else {
            // Shown again because an earlier call with a too-old value may have hidden it.
            value.setVisibility(VISIBLE);

            // The unit is appended after the formatted value, e.g. "1.25" and "m" give "1.25m",
            // with only the "m" drawn small and white.
            SpannableStringBuilder sb = new SpannableStringBuilder(iv.getFormattedValue());
            //GENERATE SpannableString
            SpannableString unitString = new SpannableString(iv.getType().getUnit());
            SpannableString miniInfoString = new SpannableString(iv.getMiniInfoValue());

            TextAppearanceSpan tas = new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Small);
            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(android.R.color.white));//#FFFFFF
            //SET span to SpannableString
            miniInfoString.setSpan(tas, 0, miniInfoString.length(), 0);
            miniInfoString.setSpan(fcs, 0, miniInfoString.length(), 0);

            unitString.setSpan(tas, 0, unitString.length(), 0);
            unitString.setSpan(fcs, 0, unitString.length(), 0);
            //join two strings
            sb.append(unitString);
            value.setText(sb);
            miniInfo.setText(miniInfoString);
            // Rising maps to the up arrow and Falling to the down arrow. Every other trend,
            // including null since only == is used, gets the horizontal arrow.
            int trend = iv.getTrend() == InstantaneousValue.Trend.Rising ? R.drawable.arrow_up
                    : iv.getTrend() == InstantaneousValue.Trend.Falling ? R.drawable.arrow_down
                    : R.drawable.arrow_horizontal;

            int alert = hasAlert ? R.drawable.alert_icon_red_rev : 0;
            // The argument order is left, top, right, bottom, and 0 means no drawable. So the
            // alert sits left of the value and the arrow right of it; with hasAlert false only the
            // arrow shows.
            value.setCompoundDrawablesWithIntrinsicBounds(alert, 0, trend, 0);
            updated.setText("Last Updated:\n" + iv.getFormattedTime());

            // The else branch clears the icon, so a late marker from an earlier call on this view
            // does not linger.
            if (iv.isLastUpdateTimeLate())
                updated.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alert_icon_white,0);
            else
                updated.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
    }


}
