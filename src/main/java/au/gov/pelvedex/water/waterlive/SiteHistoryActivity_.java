/*
 * Shows the history screen as a subclass of SiteHistoryActivity that fills in its fields, binds
 * its views and moves three of its methods onto other threads. onCreate registers this object with
 * its own view-change notifier while init_ sets the action bar drawable, the sites service, the
 * "value" extra and any saved time frame. Only then does the superclass onCreate run. Setting the
 * content view fires onViewChanged, which binds the pager, tabs and loading view and then calls
 * setupActionBarBack and setupUi. timeFrameSelected and displayValues are passed to the UI thread
 * executor, loadValues to the background executor, and IntentBuilder_ builds the launch intent
 * that carries the value.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.fragments.DisableableViewPager;
import au.gov.pelvedex.water.waterlive.service.SitesService_;

import com.viewpagerindicator.TabPageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiteHistoryActivity_ extends SiteHistoryActivity implements HasViews, OnViewChangedListener {

	public static final String VALUE_EXTRA = "value";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The instance notifier is swapped in around init_, so the registration at the start of
		// init_ is tied to onViewChangedNotifier_; the previous notifier is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// init_ runs before super.onCreate, so service, value and currentTimeFrame are already set
		// when the superclass's onCreate reads them.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// This overridden setContentView notifies onViewChangedNotifier_, and that calls
		// onViewChanged, so views are bound and setupUi runs at this point.
		setContentView(R.layout.activity_site_history);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The cast is unchecked: the caller's target type decides T, and a wrong type fails only
		// where the result is used.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		actionBarBackground = ContextCompat.getDrawable(this, R.drawable.ab_solid_waterlive);
		service = SitesService_.getInstance_(this);
		injectExtras_();
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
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

	public static SiteHistoryActivity_.IntentBuilder_ intent(Context context) {
		return new SiteHistoryActivity_.IntentBuilder_(context);
	}

	public static SiteHistoryActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
		return new SiteHistoryActivity_.IntentBuilder_(fragment);
	}

	public static SiteHistoryActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new SiteHistoryActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The three view fields are assigned before the two setup calls, so either call can
		// already use them.
		viewPager = ((DisableableViewPager) hasViews.internalFindViewById(R.id.sites_history_viewpager));
		indicator = ((TabPageIndicator) hasViews.internalFindViewById(R.id.sites_history_tabs));
		loadingView = hasViews.internalFindViewById(R.id.sites_history_loading);
		setupActionBarBack();
		setupUi();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home item is consumed here by calling home(); every other item goes
			// to the superclass.
			home();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		// With no extras, or no "value" key, value is left unchanged.
		if (extras_!= null) {
			if (extras_.containsKey(VALUE_EXTRA)) {
				value = ((InstantaneousValue) extras_.getSerializable(VALUE_EXTRA));
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A replacement intent is read again, so value follows the newest intent.
		injectExtras_();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the selected time frame is saved; value comes back from the intent extras when the
		// activity is recreated.
		outState.putSerializable("currentTimeFrame", currentTimeFrame);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		// The bundle is null on a first launch, so currentTimeFrame keeps its initial value.
		if (savedInstanceState == null) {
			return;
		}
		currentTimeFrame = ((SiteHistoryTimeFrame) savedInstanceState.getSerializable("currentTimeFrame"));
	}

	protected void timeFrameSelected(final SiteHistoryTimeFrame timeFrame) {
		// The superclass call is handed to the UI thread executor with no delay.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				SiteHistoryActivity_.super.timeFrameSelected(timeFrame);
			}

		}
		, 0);
	}

	protected void displayValues(final SiteHistoryTimeFrame timeFrame, final boolean hideLoadingView) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				SiteHistoryActivity_.super.displayValues(timeFrame, hideLoadingView);
			}

		}
		, 0);
	}

	protected void loadValues(final SiteHistoryTimeFrame timeFrame) {
		// The superclass load runs on the background executor, and any Throwable it throws goes to
		// the default uncaught exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


			@Override
			public void execute() {
				try {
					SiteHistoryActivity_.super.loadValues(timeFrame);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		}
		);
	}

	/**
	 * Builds the intent for this activity from a Context, a framework Fragment or a support
	 * Fragment, remembering the fragment so that results return to it.
	 */
	public static class IntentBuilder_
	extends ActivityIntentBuilder<SiteHistoryActivity_.IntentBuilder_> {

		private android.app.Fragment fragment_;
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, SiteHistoryActivity_.class);
		}

		public IntentBuilder_(android.app.Fragment fragment) {
			super(fragment.getActivity(), SiteHistoryActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), SiteHistoryActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Precedence is support fragment, then framework fragment, then an Activity context.
			// Only a plain Context falls back to startActivity, where requestCode is dropped and
			// no result comes back.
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

		public SiteHistoryActivity_.IntentBuilder_ value(InstantaneousValue value) {
			// Stored under VALUE_EXTRA, the same key injectExtras_ reads back as a Serializable.
			return ((SiteHistoryActivity_.IntentBuilder_) super.extra(VALUE_EXTRA, value));
		}

	}

}
