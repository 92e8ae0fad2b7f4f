/*
 * Wires SiteOverviewActivity up before its own logic runs. onCreate makes this activity's
 * view-change notifier current, injects the sites and user data services and the site extra,
 * restores the previous notifier and then sets the layout. Setting the layout fires onViewChanged,
 * which looks up every view, attaches the refresh and map clicks, sets up the up arrow and finally
 * calls setupUi, so setupUi sees bound views and an injected site. loadSiteValues is moved onto a
 * background thread and displaySiteValues back onto the UI thread. Other screens build the
 * starting intent through intent(...).site(site).
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the services and the site extra, binds the views, clicks and menu, then
 * runs setupUi.
 */
public final class SiteOverviewActivity_ extends SiteOverviewActivity implements HasViews, OnViewChangedListener {

	/**
	 * Key under which the Site travels as a Serializable extra; both injectExtras_ and
	 * IntentBuilder_.site use it, so the two always agree.
	 */
	public static final String SITE_EXTRA = "site";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped only around init_ and super.onCreate, so
		// registerOnViewChangedListener in init_ attaches this activity to its own notifier;
		// restoring the previous one afterwards leaves any outer notifier as it was.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout is set after super.onCreate, and the overrides below notify from it, so views
		// are bound and setupUi runs at the very end of onCreate.
		setContentView(R.layout.activity_site_overview);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast: the caller's expected type decides T, so asking for the wrong view type
		// fails with a ClassCastException where the result is used.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		// Must run while onViewChangedNotifier_ is the current notifier, which onCreate arranges.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		sitesService = SitesService_.getInstance_(this);
		userDataService = UserDataService_.getInstance_(this);
		// Extras are read before super.onCreate, so the site field is already set when the base
		// class's onCreate runs.
		injectExtras_();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView variant notifies, so views are bound again and setupUi runs again
		// whenever the content is replaced.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static SiteOverviewActivity_.IntentBuilder_ intent(Context context) {
		return new SiteOverviewActivity_.IntentBuilder_(context);
	}

	public static SiteOverviewActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
		return new SiteOverviewActivity_.IntentBuilder_(fragment);
	}

	public static SiteOverviewActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new SiteOverviewActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A lookup that finds nothing gives null; only the two click targets are checked for null
		// below.
		measurements = ((LinearLayout) hasViews.internalFindViewById(R.id.site_overview_site_measurements));
		loadingView = hasViews.internalFindViewById(R.id.site_overview_loading);
		refreshText = ((TextView) hasViews.internalFindViewById(R.id.site_overview_refresh_text));
		lastUpdatedText = ((TextView) hasViews.internalFindViewById(R.id.site_overview_last_updated_text));
		notAvailableText = hasViews.internalFindViewById(R.id.site_overview_not_available_text);
		noImageName = ((TextView) hasViews.internalFindViewById(R.id.site_overview_no_image_name));
		noImageLocation = ((TextView) hasViews.internalFindViewById(R.id.site_overview_no_image_location));
		noImageDescription = hasViews.internalFindViewById(R.id.site_overview_no_image_description);
		pager = ((ViewPager) hasViews.internalFindViewById(R.id.site_overview_image_viewpager));
		indicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.site_overview_image_indicator));
		imageDescription = hasViews.internalFindViewById(R.id.site_overview_image);
		imageName = ((TextView) hasViews.internalFindViewById(R.id.site_overview_image_name));
		imageLocation = ((TextView) hasViews.internalFindViewById(R.id.site_overview_image_location));
		// The refresh text is looked up a second time as a plain View just to attach its click
		// listener.
		View view_site_overview_refresh_text = hasViews.internalFindViewById(R.id.site_overview_refresh_text);
		View view_site_overview_site_map_button = hasViews.internalFindViewById(R.id.site_overview_site_map_button);

		if (view_site_overview_refresh_text!= null) {
			view_site_overview_refresh_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					SiteOverviewActivity_.this.refresh();
				}
			});
		}
		if (view_site_overview_site_map_button!= null) {
			view_site_overview_site_map_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					SiteOverviewActivity_.this.map();
				}
			});
		}
		// setupUi comes last, after every view field and click listener is in place.
		setupActionBarBack();
		setupUi();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.water_site_overview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is handled here directly; any id not listed falls through to the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			home();
			return true;
		case R.id.water_site_overview_menu_favourites:
			addToFavourites();
			return true;
		case R.id.water_site_overview_menu_watchlist:
			addWatch();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			if (extras_.containsKey(SITE_EXTRA)) {
				// When the key is absent the site field keeps its previous value, which matters
				// when setIntent injects again from a new intent.
				site = ((Site) extras_.getSerializable(SITE_EXTRA));
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A replacement intent makes the site field be read again, but this method does not call
		// setupUi.
		injectExtras_();
	}

	@Override
	protected void displaySiteValues(final boolean hideLoadingView) {
		// Posted to the UI thread with no delay, so the background task that called it carries on
		// without waiting; hideLoadingView is final so the runnable can capture it.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				SiteOverviewActivity_.super.displaySiteValues(hideLoadingView);
			}

		}
		, 0);
	}

	@Override
	protected void loadSiteValues() {
		// The base class's loading runs on a background thread; any Throwable goes to the default
		// uncaught exception handler instead of staying inside the executor.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


			@Override
			public void execute() {
				try {
					SiteOverviewActivity_.super.loadSiteValues();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		}
		);
	}

	public static class IntentBuilder_
	extends ActivityIntentBuilder<SiteOverviewActivity_.IntentBuilder_> {

		/**
		 * At most one of these two is set, depending on the constructor used; startForResult uses
		 * it so the result returns to that fragment.
		 */
		private android.app.Fragment fragment_;
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, SiteOverviewActivity_.class);
		}

		public IntentBuilder_(android.app.Fragment fragment) {
			// getActivity() is read at construction, so the fragment must already be attached to
			// an activity.
			super(fragment.getActivity(), SiteOverviewActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), SiteOverviewActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Tried in order: support fragment, then platform fragment, then an Activity context;
			// a context that is not an Activity can only start the screen, so requestCode is not
			// used and no result comes back.
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_!= null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						Activity activity = ((Activity) context);
						ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

		public SiteOverviewActivity_.IntentBuilder_ site(Site site) {
			// Casting back to IntentBuilder_ keeps the chain typed, e.g.
			// intent(context).site(site).start().
			return ((SiteOverviewActivity_.IntentBuilder_) super.extra(SITE_EXTRA, site));
		}

	}

}
