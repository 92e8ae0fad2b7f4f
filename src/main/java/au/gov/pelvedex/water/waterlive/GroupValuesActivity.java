/*
 * Builds a grid of the latest sensor readings for every favourite in a favourite group, and keeps
 * its four scrolling panes moving together. setupUi runs once the views are bound. It fetches each
 * favourite's site and values from SitesService and groups the values by variable type. It then
 * lays out one heading row per favourite, one column heading per type, and one vertical column of
 * value cells per type. onTouchEvent keeps the last touch position in mx and my, so each drag
 * scrolls the site list, the value grid and both title strips by the same amount.
 */
package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;
import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.views.HScroll;
import au.gov.pelvedex.water.waterlive.views.VScroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_grouped_values)
public class GroupValuesActivity extends AbstractWaterLiveActivity {

	@ViewById(R.id.grouped_values_hscroll)
	protected HScroll horizontalScrollView;
	@ViewById(R.id.grouped_values_vscroll)
	protected VScroll verticalScrollView;
	@ViewById(R.id.grouped_values_sites_vscroll)
	protected View sitesVScroll;
	@ViewById(R.id.grouped_values_sites_list)
	protected LinearLayout sitesListLayout;
	@ViewById(R.id.grouped_values_sensor_list)
	protected LinearLayout sensorListLayout;
	@ViewById(R.id.grouped_values_value_list)
	protected LinearLayout valueListLayout;
	@ViewById(R.id.grouped_values_titles)
	protected HorizontalScrollView titles;

	@Bean
	protected SitesService sitesService;

	/**
	 * Must be set before setupUi runs, because its name is used unguarded as the title and its
	 * favourites drive every row.
	 */
	@Extra
	protected FavouriteGroup group;

	@AfterViews
	protected void setupUi() {
		// Called first so the service is configured before getSite and getSiteValues below.
		sitesService.setServerMode(getApplicationContext());

		setTitle(group.getName());

		// Maps each type to a map of site to value. LinkedHashMap keeps first-seen order, but the
		// keys are re-sorted by priority below with a stable sort, so only types of equal priority
		// keep this order.
		Map<SiteVariableType, Map<Site, InstantaneousValue>> instValues = new LinkedHashMap<SiteVariableType, Map<Site,InstantaneousValue>>();
		// Holds the sites in favourite order. This list, not the maps, fixes the row order of
		// every column, so cells line up with the heading rows.
		List<Site> sites = new ArrayList<Site>();
		sitesListLayout.removeAllViews();
		for (Favourite f : group.getFavourites()) {
			TextView titleView = (TextView)getLayoutInflater().inflate(R.layout.textview_grouped_row_heading, sitesListLayout, false);
			titleView.setText(f.getName());
			sitesListLayout.addView(titleView);

			Site s = sitesService.getSite(f.getSiteId());
			sites.add(s);

			// If a site reports two values of the same type, only the last is kept, since put
			// replaces the earlier entry.
			for (InstantaneousValue v : sitesService.getSiteValues(s.getSiteId())) {
				if (instValues.containsKey(v.getType())) {
					instValues.get(v.getType()).put(s,v);
				} else {
					Map<Site, InstantaneousValue> valuesForType = new HashMap<Site, InstantaneousValue>();
					instValues.put(v.getType(), valuesForType);
					valuesForType.put(s, v);
				}
			}
		}

		List<SiteVariableType> vtypes = new ArrayList<SiteVariableType>(instValues.keySet());
		// Sorts by ascending priority: types with priorities 3, 1 and 2 become columns in the
		// order 1, 2, 3.
		Collections.sort(vtypes, new Comparator<SiteVariableType>() {
			@Override
			public int compare(SiteVariableType lhs, SiteVariableType rhs) {
				return lhs.getPriority() - rhs.getPriority();
			}
		});

		sensorListLayout.removeAllViews();
		valueListLayout.removeAllViews();
		for (SiteVariableType t : vtypes) {
			TextView sensorTitleView = (TextView)getLayoutInflater().inflate(R.layout.textview_grouped_col_heading, sensorListLayout, false);
			sensorTitleView.setText(t.getNameAndUnit());
			sensorListLayout.addView(sensorTitleView);

			// Each type gets its own vertical container in valueListLayout, with a divider drawn
			// only between its cells.
			LinearLayout sensorGrouping = new LinearLayout(this);
			sensorGrouping.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			sensorGrouping.setOrientation(LinearLayout.VERTICAL);
			sensorGrouping.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			sensorGrouping.setDividerDrawable(getResources().getDrawable(android.R.drawable.divider_horizontal_bright));

			valueListLayout.addView(sensorGrouping);

			Map<Site, InstantaneousValue> valuesForSites = instValues.get(t);
			// Adds one cell per site for every type, even where the site has no value, so cell
			// positions match the site headings.
			for (Site s : sites) {
				TextView sensorValue = (TextView)getLayoutInflater().inflate(R.layout.textview_grouped_data, sensorGrouping, false);
				// A site without this type gets a cell with no text or icon set here.
				if (valuesForSites.containsKey(s)) {
					InstantaneousValue iv = valuesForSites.get(s);

					// The icon and the N/A text are decided by two independent checks, so a value
					// can show either, both or neither. The else branch clears any icon left on
					// the cell.
					if (iv.isLastUpdateTimeLate()) {
						sensorValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alert_icon_blue, 0, 0, 0);
					} else {
						sensorValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}

					if (iv.isLastUpdateTimeTooLate()) {
						sensorValue.setText("N/A");
					} else {
						sensorValue.setText(valuesForSites.get(s).getFormattedValue());
					}
				}

				sensorGrouping.addView(sensorValue);
			}
		}
	}

	/**
	 * Last touch position, set on ACTION_DOWN and advanced on each move, so each move scrolls only
	 * by the distance since the previous event.
	 */
	private float mx, my;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float curX, curY;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mx = event.getX();
				my = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				curX = event.getX();
				curY = event.getY();
				// The delta is previous minus current: a drag from x 100 to x 80 scrolls by +20,
				// moving the content left with the finger. All four views get the same x and y
				// deltas, which keeps the headings and values aligned.
				verticalScrollView.scrollBy((int)(mx-curX), (int)(my-curY));
				sitesVScroll.scrollBy((int)(mx-curX), (int)(my-curY));
				horizontalScrollView.scrollBy((int)(mx-curX), (int)(my-curY));
				titles.scrollBy((int)(mx-curX), (int)(my-curY));
				mx = curX;
				my = curY;
				break;
			// The last segment is also applied on release. mx and my are not reset here because
			// the next ACTION_DOWN overwrites them.
			case MotionEvent.ACTION_UP:
				curX = event.getX();
				curY = event.getY();
				verticalScrollView.scrollBy((int)(mx-curX), (int)(my-curY));
				sitesVScroll.scrollBy((int)(mx-curX), (int)(my-curY));
				horizontalScrollView.scrollBy((int)(mx-curX), (int)(my-curY));
				titles.scrollBy((int)(mx-curX), (int)(my-curY));
				break;
		}
		// Returning true claims the whole gesture, so later move and up events keep arriving here.
		return true;
	}

	/**
	 * Returns an Intent rather than starting the activity, so the caller must pass it to
	 * startActivity. The group travels as the group extra.
	 */
	public static Intent start(Context context, FavouriteGroup group) {
		return GroupValuesActivity_.intent(context).group(group).get();
	}
}
