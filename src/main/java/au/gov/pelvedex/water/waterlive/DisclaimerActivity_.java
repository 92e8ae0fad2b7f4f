/*
 * Subclass of DisclaimerActivity that binds the views, injects the UserDataService_ bean and runs
 * accept and accepted on their threads. onCreate registers itself for view-change callbacks, and
 * setContentView then fires onViewChanged, which attaches the click handler, looks up the HTML
 * fragment and calls setupUi. IntentBuilder_ builds the launch intent and starts it from a support
 * fragment, a platform fragment or a context.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import au.gov.pelvedex.water.waterlive.fragments.HtmlTextFragment;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DisclaimerActivity_ extends DisclaimerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is installed while init_ and super.onCreate run, so any bean
        // created there registers its listeners with it. The previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate. The notifyViewChanged call it triggers is
        // what binds the views.
        setContentView(R.layout.activity_disclaimer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        // This registration must happen before setContentView, or onViewChanged would not be
        // called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userDataService = UserDataService_.getInstance_(this);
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

    public static DisclaimerActivity_.IntentBuilder_ intent(Context context) {
        return new DisclaimerActivity_.IntentBuilder_(context);
    }

    public static DisclaimerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DisclaimerActivity_.IntentBuilder_(fragment);
    }

    public static DisclaimerActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DisclaimerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout that lacks the accept button is tolerated: no click listener is attached.
        View view_disclaimer_accept = hasViews.internalFindViewById(R.id.disclaimer_accept);
        if (view_disclaimer_accept!= null) {
            view_disclaimer_accept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    acceptClicked();
                }

            }
            );
        }
        html = ((HtmlTextFragment) findSupportFragmentById(R.id.disclaimer_html));
        // setupUi runs on each content change, after the fragment lookup, so html is set before it
        // is used.
        setupUi();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    protected void accepted() {
        // The task is posted to the UI thread with no delay and then runs the parent's accepted
        // there.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DisclaimerActivity_.super.accepted();
            }

        }, 0L);
    }

    @Override
    protected void accept() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DisclaimerActivity_.super.accept();
                } catch (Throwable e) {
                    // Exceptions from the background task are passed to the default uncaught
                    // handler rather than lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<DisclaimerActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DisclaimerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DisclaimerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DisclaimerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in order: support fragment, then platform fragment, then an
            // Activity context. A context that is not an Activity can only call startActivity, so
            // no result comes back to it.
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
            // The starter wraps the same context the intent was built with.
            return new PostActivityStarter(context);
        }

    }

}
