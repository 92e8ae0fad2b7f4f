/*
 * Shows one site's header, with photos or without, and a grid of its latest measurements, and lets
 * the user favourite the site or add a watch. Once views and beans are injected, setupUi picks the
 * photo pager or the no-image header. It then draws the cached values and, if they are stale,
 * starts loadSiteValues in the background. That download ends by calling displaySiteValues on the
 * UI thread, which rebuilds the grid, the last-retrieved text and the hasValues flag. Favourite
 * and watch changes call invalidateOptionsMenu so that onPrepareOptionsMenu redraws both menu
 * icons from stored state.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;
import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.UserDataService;
import au.gov.pelvedex.water.waterlive.views.AddGroupDialogView;
import au.gov.pelvedex.water.waterlive.views.ImagePagerAdapter;
import au.gov.pelvedex.water.waterlive.views.ProgressImageView;
import au.gov.pelvedex.water.waterlive.views.SiteInstantaneousValueView;
import au.gov.pelvedex.water.waterlive.views.SiteInstantaneousValueView_;
import au.gov.pelvedex.water.waterlive.views.WatchDialogView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@OptionsMenu(R.menu.water_site_overview)
@EActivity(R.layout.activity_site_overview)
public class SiteOverviewActivity extends AbstractWaterLiveActivity {

	/**
	 * The measurement grid container; displaySiteValues clears and refills it on every pass.
	 */
	@ViewById(R.id.site_overview_site_measurements)
	protected LinearLayout measurements;
	@ViewById(R.id.site_overview_loading)
	protected View loadingView;
	@ViewById(R.id.site_overview_refresh_text)
	protected TextView refreshText;
	@ViewById(R.id.site_overview_last_updated_text)
	protected TextView lastUpdatedText;
	@ViewById(R.id.site_overview_not_available_text)
	protected View notAvailableText;

	/**
	 * Header used when the site has no images; setupUi hides the other header variant.
	 */
	@ViewById(R.id.site_overview_no_image_name)
	protected TextView noImageName;
	@ViewById(R.id.site_overview_no_image_location)
	protected TextView noImageLocation;
	@ViewById(R.id.site_overview_no_image_description)
	protected View noImageDescription;

	@ViewById(R.id.site_overview_image_viewpager)
	protected ViewPager pager;
	@ViewById(R.id.site_overview_image_indicator)
	protected CirclePageIndicator indicator;

	/**
	 * Header laid over the image pager; it is hidden when the image list is empty.
	 */
	@ViewById(R.id.site_overview_image)
	protected View imageDescription;
	@ViewById(R.id.site_overview_image_name)
	protected TextView imageName;
	@ViewById(R.id.site_overview_image_location)
	protected TextView imageLocation;

	/**
	 * Filled from the launch extra set by start(); almost every method dereferences it, so
	 * launching without a site fails.
	 */
	@Extra
	protected Site site;

	@Bean
	protected SitesService sitesService;
	@Bean
	protected UserDataService userDataService;

	/**
	 * Set on every displaySiteValues pass that gets past the destroyed check; addWatch does
	 * nothing while it is false.
	 */
	private boolean hasValues;

	@AfterViews
	protected void setupUi() {
		// The server mode is set before any site data is read.
		sitesService.setServerMode(getApplicationContext());
		List<String> images = sitesService.getSiteImages(site.getSiteId());
		// Exactly one of the two headers stays visible, and both show the short name and "siteId
		// riverBasin".
		if (images.isEmpty()) {
			imageDescription.setVisibility(View.GONE);
			noImageName.setText(site.getShortName());
			noImageLocation.setText(site.getSiteId() + " " + site.getRiverBasin());
		} else {
			pager.setAdapter(new ClickableImagePagerAdapter(images, this));
			indicator.setViewPager(pager);
			noImageDescription.setVisibility(View.GONE);
			imageName.setText(site.getShortName());
			imageLocation.setText(site.getSiteId() + " " + site.getRiverBasin());
		}
		// With stale data, the cached values are drawn first with hideLoadingView false, which
		// keeps the loading view up and hides "not available". The background download then
		// redraws with true.
		if (sitesService.siteValuesNeedsUpdating(site.getSiteId())) {
			displaySiteValues(false);
			loadSiteValues();
		} else {
			displaySiteValues(true);
		}

	}

	private static class ClickableImagePagerAdapter extends ImagePagerAdapter {

		private ClickableImagePagerAdapter(List<String> paths, Context context) {
			super(paths, context);
			// Each page is drawn with centre crop.
			setCenterCrop(true);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ProgressImageView progressImageView = (ProgressImageView) super.instantiateItem(container, position);

			progressImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The adapter's image URLs are copied into a new ArrayList, which is passed on
					// with the clicked position.
					ArrayList<String> images = new ArrayList<String>();
					for (String image : imageUrls) {
						images.add(image);
					}
					context.startActivity(ViewImagesActivity.start(context, images, position));
				}
			});

			return progressImageView;
        }
    }

	@Background
	protected void loadSiteValues() {
		try {
			sitesService.downloadAndUpdateSiteValues(site.getSiteId());
		} catch (Exception e) {
			Log.e(LogTags.UI, "Error loading site values for " + site.getSiteId(), e);
		}
		displaySiteValues(true);
	}

	@UiThread
	protected void displaySiteValues(boolean hideLoadingView) {
		// The download can finish after the user has left, so the view work is skipped once the
		// activity is destroyed.
		if (isActivityDestroyed()) {
			return;
		}
		if (hideLoadingView) {
			loadingView.setVisibility(View.GONE);
		}

		Date lastUpdated = sitesService.getSiteInstantanousValuesLastUpdateTime(site.getSiteId());
		if (lastUpdated != null) {
			lastUpdatedText.setText("Last Retrieved:\n" + SitesService.LAST_UPDATE_FORMAT.format(lastUpdated));
			// The reload icon appears only on a final pass whose data is older than
			// SITE_VALUES_CACHE_TIME. The first, cached pass for stale data passes false and so
			// never shows it.
			if (System.currentTimeMillis() - lastUpdated.getTime() > LastUpdatedTime.SITE_VALUES_CACHE_TIME
					&& hideLoadingView) {
				lastUpdatedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_reload, 0, 0, 0);
				lastUpdatedText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_small));
			} else {
				lastUpdatedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			refreshText.setVisibility(View.GONE);
			lastUpdatedText.setVisibility(View.VISIBLE);
		} else {
			// With no retrieval time at all, the tappable refresh text replaces the last-retrieved
			// text.
			refreshText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.GONE);
		}

		List<InstantaneousValue> values = sitesService.getSiteValues(site.getSiteId());
		hasValues = !values.isEmpty();

		// Old rows are removed first, so redraws after a refresh or an added watch do not
		// duplicate cells.
		measurements.removeAllViews();
		if (values.isEmpty()) {
			if (hideLoadingView) {
				notAvailableText.setVisibility(View.VISIBLE);
			}
			return;
		} else {
			notAvailableText.setVisibility(View.GONE);
		}

		int cols = getResources().getInteger(R.integer.site_overview_num_cols);
		// The row count rounds up. For example, 5 values in 2 columns gives ceil(2.5) = 3 rows,
		// and the last row holds 1 value and 1 blank cell.
		int rows = (int) Math.ceil(((double) values.size()) / ((double) cols));

		// Read once, so sites without any watch skip the per-value watch lookups.
		boolean hasWatch = userDataService.siteHasWatch(site.getSiteId());

		Iterator<InstantaneousValue> valueIterator = values.iterator();
		for (int row = 0; row < rows; row++) {
			LinearLayout rowLayout = new LinearLayout(this);
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			rowLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			// Here rows is at least 1, because values is non-empty. A single row uses the plain
			// divider, and taller grids use top, middle or bottom dividers by position.
			if (rows == 1) {
				rowLayout.setDividerDrawable(getResources().getDrawable(R.drawable.gradient_divider_vertical));
			} else if (row == 0) {
				rowLayout.setDividerDrawable(getResources().getDrawable(R.drawable.gradient_divider_vertical_top));
			} else if (row == rows - 1){
				rowLayout.setDividerDrawable(getResources().getDrawable(R.drawable.gradient_divider_vertical_bottom));
			} else {
				rowLayout.setDividerDrawable(getResources().getDrawable(R.drawable.gradient_divider_vertical_middle));
			}
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			measurements.addView(rowLayout);
			for (int col = 0; col < cols; col++) {
				View v;
				if (valueIterator.hasNext()) {
					final InstantaneousValue value = valueIterator.next();

					// The value counts as triggered as soon as any of its watches is triggered.
					boolean triggered = false;
					if (hasWatch) {
						List<SiteWatch> watches = userDataService.getValueSitewatches(value);
						for (SiteWatch watch : watches) {
							// The || short-circuits, so once one watch is triggered, isTriggered
							// is not called for the remaining watches.
							triggered = triggered || watch.isTriggered(value);
						}
					}


					v = SiteInstantaneousValueView_.build(this);
					Log.e(LogTags.UI, "36 SiteOverviewAct #237  " + value + " and rage is " + value.getTime());

					((SiteInstantaneousValueView) v).setInstantaneousValue(value, triggered);

					// Only value types that have a history view become clickable; a click opens
					// SiteHistoryActivity for that value.
					if (value.getType().hasHistoryView()) {
						v.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(SiteHistoryActivity.start(SiteOverviewActivity.this, value));
							}
						});
					}

					// Zero width with weight 1 makes every cell in a row an equal share of its
					// width.
					v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				} else {
					// Blank spacer cells fill the last row, so its cells keep the same width as
					// full rows.
					v = new View(this);
					v.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
				rowLayout.addView(v);
			}
		}
	}

	@OptionsItem(R.id.water_site_overview_menu_favourites)
	protected void addToFavourites() {
		// A site that is already a favourite is removed at once, with no dialog.
		if (userDataService.isFavourite(site.getSiteId())) {
			userDataService.deleteFavourite(site.getSiteId());
			invalidateOptionsMenu();
		} else {
			List<FavouriteGroup> groups = userDataService.getFavourites();
			// One extra slot is added after the group names. With 2 groups the array has length 3,
			// and picking index 2 creates a new group instead of favouriting.
			String[] groupNames = new String[groups.size() + 1];
			for (int i = 0; i < groups.size(); i++) {
				groupNames[i] = groups.get(i).getName();
			}
			groupNames[groups.size()] = getResources().getString(R.string.add_a_group);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.add_to_fav)
			.setItems(groupNames, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (which == groups.size()) {
						createNewGroup();
					} else {
						favouriteSite(groups.get(which));
					}
				}
			});
			builder.show();
		}
	}

	@OptionsItem(R.id.water_site_overview_menu_watchlist)
	protected void addWatch() {
		// The watch dialog needs measurements to pick from, so with none shown the menu item does
		// nothing.
		if (hasValues) {
			WatchDialogView.showDialog(this, site, sitesService, userDataService,
					new WatchDialogView.WatchAddedListener() {

						@Override
						public boolean watchAdded(SiteWatch watch) {
							// The watch icon is refreshed and the grid is redrawn, so the new
							// watch's triggered state shows at once.
							invalidateOptionsMenu();
							displaySiteValues(true);
							return false;
						}
					});
		}
	}

	private void createNewGroup() {
		AddGroupDialogView.showAddDialog(this, userDataService, new AddGroupDialogView.GroupAddedListener() {

			@Override
			public void groupAdded(FavouriteGroup group) {
				favouriteSite(group);
			}
		});
	}

	private void favouriteSite(FavouriteGroup group) {
		// invalidateOptionsMenu makes onPrepareOptionsMenu switch the favourite icon to selected.
		userDataService.createFavourite(group, site.getSiteId(), site.getShortName());
		invalidateOptionsMenu();
	}

	@Click(R.id.site_overview_refresh_text)
	protected void refresh() {
		// A tap does nothing while the cached values are still fresh. Otherwise the loading view
		// is shown, and the final display pass of the background load hides it again.
		if (sitesService.siteValuesNeedsUpdating(site.getSiteId())) {
			loadingView.setVisibility(View.VISIBLE);
			loadSiteValues();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem favouriteItem = menu.findItem(R.id.water_site_overview_menu_favourites);
		if (userDataService.isFavourite(site.getSiteId())) {
			favouriteItem.setIcon(R.drawable.favourite_selected);
		} else {
			favouriteItem.setIcon(R.drawable.favourite_norm);
		}

		MenuItem watchItem = menu.findItem(R.id.water_site_overview_menu_watchlist);
		if (userDataService.siteHasWatch(site.getSiteId())) {
			watchItem.setIcon(R.drawable.watchlist_selected);
		} else {
			watchItem.setIcon(R.drawable.watchlist_norm);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Click(R.id.site_overview_site_map_button)
	protected void map() {
		startActivity(WaterSitesActivity.start(this, site));
	}

	/**
	 * The returned intent carries the site as the extra that fills the site field.
	 */
	public static Intent start(Context context, Site site) {
		return SiteOverviewActivity_.intent(context).site(site).get();
	}


}
