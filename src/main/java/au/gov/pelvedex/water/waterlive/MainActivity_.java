/*
 * Concrete subclass that Android starts in place of MainActivity. It injects SitesService, binds
 * the two view fields, and attaches listeners from the five menu buttons and the server settings
 * link to their methods before calling setupUi. onCreate registers this instance on its own
 * notifier and looks up the service. setContentView then fires onViewChanged, which does the
 * binding. IntentBuilder_ builds the launch intent and chooses how to start it when a result is
 * wanted.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.service.SitesService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The notifier belongs to this instance and is fired by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the listener
        // registration lands on this instance's notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged fires only after the base onCreate and the
        // service lookup.
        setContentView(R.layout.activity_main);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * siteService has to be set here because setupUi calls setServerMode on it during
     * onViewChanged.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        siteService = SitesService_.getInstance_(this);
    }

    /**
     * Each overload notifies after the content is set, so every path rebinds the views and runs
     * setupUi.
     */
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    /**
     * An id that is missing from the layout leaves its view null. The click targets are
     * null-checked, so such a view simply gets no listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        serverSettingsTxtView = ((TextView) hasViews.internalFindViewById(R.id.main_server_settings));
        nswLogoView = ((ImageView) hasViews.internalFindViewById(R.id.main_nsw_logo_image));
        View view_state_overview = hasViews.internalFindViewById(R.id.main_state_overview);
        View view_water_sites = hasViews.internalFindViewById(R.id.main_water_sites);
        View view_favourites = hasViews.internalFindViewById(R.id.main_favourites);
        View view_watchlist = hasViews.internalFindViewById(R.id.main_watchlist);
        View view_information = hasViews.internalFindViewById(R.id.main_information);
        if (view_state_overview!= null) {
            view_state_overview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.stateOverview();
                }
            }
            );
        }
        if (view_water_sites!= null) {
            view_water_sites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.waterSites();
                }
            }
            );
        }
        if (view_favourites!= null) {
            view_favourites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.favourites();
                }
            }
            );
        }
        if (view_watchlist!= null) {
            view_watchlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.watchlist();
                }
            }
            );
        }
        if (view_information!= null) {
            view_information.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.information();
                }
            }
            );
        }
        if (serverSettingsTxtView!= null) {
            serverSettingsTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity_.this.serverSettingsActivity();
                }
            }
            );
        }
        // Runs after all fields and click listeners are bound. The logo's tap listener is attached
        // inside setupUi, not here.
        setupUi();
    }

    /**
     * Holds at most one fragment, chosen by the constructor used; that fragment decides how
     * startForResult launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity. A
            // plain Context has no result channel, so it uses startActivity and requestCode is not
            // used.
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
            return new PostActivityStarter(context);
        }

    }

}
