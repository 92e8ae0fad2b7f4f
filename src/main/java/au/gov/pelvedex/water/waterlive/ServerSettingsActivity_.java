/*
 * Concrete subclass that the app launches. It injects the SitesService instance, inflates the
 * settings layout, binds the three radio views, sets up the back action and then runs setupUi. The
 * action bar's home item is routed to home(). A nested intent builder starts the screen from a
 * context, a framework fragment or a support fragment. View binding is driven by a notifier: every
 * setContentView variant fires it, and onViewChanged does the lookups.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import au.gov.pelvedex.water.waterlive.service.SitesService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServerSettingsActivity_
    extends ServerSettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-activity notifier. Firing it calls onViewChanged on the listeners registered with it,
     * which here is this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one, so the registration inside init_
        // attaches this activity to it. The previous notifier is restored once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so siteService is already set when the superclass's creation
        // code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap is undone. The override below fires onViewChanged, so
        // views are bound and setupUi runs only once the layout exists.
        setContentView(R.layout.activity_server_settings);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked. A mismatch fails where the caller uses the result, not here.
        return ((T)(findViewById(id)));
    }

    /**
     * The bundle is not read here.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        siteService = SitesService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so any later call rebinds the fields and runs
        // setupUi again.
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

    public static ServerSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new ServerSettingsActivity_.IntentBuilder_(context);
    }

    public static ServerSettingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ServerSettingsActivity_.IntentBuilder_(fragment);
    }

    public static ServerSettingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ServerSettingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields are assigned before setupUi, which reads serverSwitcher and both
        // buttons.
        serverSwitcher = ((RadioGroup) hasViews.internalFindViewById(R.id.radio_group_servers));
        serverProdBtn = ((RadioButton) hasViews.internalFindViewById(R.id.radio_btn_server_prod));
        serverTestBtn = ((RadioButton) hasViews.internalFindViewById(R.id.radio_btn_server_test));
        setupActionBarBack();
        setupUi();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home item calls home() and reports the event as handled. Every other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                home();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServerSettingsActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on which constructor built the
         * builder. Both stay null for the context constructor.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ServerSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the launching context and keeps the fragment so
            // results return to it.
            super(fragment.getActivity(), ServerSettingsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ServerSettingsActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch route is chosen in this order: support fragment, then framework fragment,
            // then an Activity context. Any other context falls back to a plain startActivity,
            // where requestCode is dropped and no result comes back. The support-fragment route is
            // the only one that does not pass lastOptions.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
