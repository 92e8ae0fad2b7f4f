/*
 * Activity class the app launches for the group grid. It injects the service and the group extra,
 * binds the layout's views to the parent's fields, and only then calls setupUi. onCreate installs
 * this instance's OnViewChangedNotifier and registers the activity as its listener. Each
 * setContentView overload then fires that notifier, which leads to onViewChanged. The nested
 * IntentBuilder_ stores the group under the group key and picks how to start the activity from a
 * context, a framework fragment or a support fragment.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.service.SitesService_;
import au.gov.pelvedex.water.waterlive.views.HScroll;
import au.gov.pelvedex.water.waterlive.views.VScroll;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupValuesActivity_ extends GroupValuesActivity implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder's group method and injectExtras_, so the two must stay
     * equal.
     */
    public static final String GROUP_EXTRA = "group";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for init_ and super.onCreate, so the registration in
        // init_ attaches this activity to its own notifier. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so sitesService and group are ready before any view callback.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which binds the fields and runs setupUi, so
        // the views are only usable after this line.
        setContentView(R.layout.activity_grouped_values);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type at an id fails with ClassCastException at the
        // assignment in onViewChanged, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the @Bean field through SitesService_.getInstance_ rather than a constructor.
        sitesService = SitesService_.getInstance_(this);
        injectExtras_();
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in the inflated layout and cast to the field's type.
        horizontalScrollView = ((HScroll) hasViews.internalFindViewById(R.id.grouped_values_hscroll));
        verticalScrollView = ((VScroll) hasViews.internalFindViewById(R.id.grouped_values_vscroll));
        sitesVScroll = hasViews.internalFindViewById(R.id.grouped_values_sites_vscroll);
        sitesListLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.grouped_values_sites_list));
        sensorListLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.grouped_values_sensor_list));
        valueListLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.grouped_values_value_list));
        titles = ((HorizontalScrollView) hasViews.internalFindViewById(R.id.grouped_values_titles));
        // setupUi comes last, after every field is assigned, because it uses the list layouts and
        // scroll views directly.
        setupActionBarBack();
        setupUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home item goes to home() and is consumed. Other items fall through to
            // the parent.
            case android.R.id.home:
                home();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no group key, group keeps its previous value, which is null on first
        // creation.
        if (extras_!= null) {
            if (extras_.containsKey(GROUP_EXTRA)) {
                group = ((FavouriteGroup) extras_.getSerializable(GROUP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupValuesActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, GroupValuesActivity_.class);
        }

        /**
         * The fragment's activity supplies the context, and the fragment is kept so the result is
         * delivered to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), GroupValuesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupValuesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context the intent was built with.
            return new PostActivityStarter(context);
        }

        /**
         * Writes the group under GROUP_EXTRA. injectExtras_ reads it back with getSerializable and
         * a cast.
         */
        public GroupValuesActivity_.IntentBuilder_ group(FavouriteGroup group) {
            return ((GroupValuesActivity_.IntentBuilder_) super.extra(GROUP_EXTRA, group));
        }


    }

}
