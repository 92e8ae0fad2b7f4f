/*
 * Arguments are read in onCreate, before super.onCreate, while view binding waits for
 * onViewCreated, so startUp runs with filename and substitutions already in place. contentView_
 * holds the inflated root from onCreateView until onDestroyView, and every view lookup goes
 * through it. Because binding runs on each onViewCreated, startUp runs again whenever the
 * fragment's view is rebuilt. hideLoading is moved onto the UI thread so background work can call
 * it.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.gov.pelvedex.water.waterlive.R;

import java.util.HashMap;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the filename and substitutions arguments, binds the WebView and loading view into
 * HtmlTextFragment, then runs startUp. Create the fragment through builder().
 */
public final class HtmlTextFragment_
    extends HtmlTextFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * This fragment's own notifier, made current only for the span of onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public static final String FILENAME_ARG = "filename";
    public static final String SUBSTITUTIONS_ARG = "substitutions";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before the view exists and after onDestroyView has cleared it.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is used as is; fragment_html_text is inflated only
        // when it returns null, not attached, since the fragment manager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_html_text, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view tree be freed and makes internalFindViewById return
        // null until a new view is created.
        contentView_ = null;
        webView = null;
        loadingView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist only from this point, so binding and startUp run here rather than in
        // onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HtmlTextFragment_.FragmentBuilder_ builder() {
        return new HtmlTextFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.internalFindViewById(R.id.html_text_body));
        loadingView = hasViews.internalFindViewById(R.id.html_loading);
        startUp();
    }

    /**
     * Arguments missing from the bundle leave the field defaults in place.
     */
    @SuppressWarnings("unchecked")
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(FILENAME_ARG)) {
                filename = args_.getString(FILENAME_ARG);
            }
            if (args_.containsKey(SUBSTITUTIONS_ARG)) {
                // Unchecked cast: the stored value must be a HashMap<String, String>, which is
                // what the builder's substitutions method puts in.
                substitutions = ((HashMap<String, String>) args_.getSerializable(SUBSTITUTIONS_ARG));
            }
        }
    }

    @Override
    protected void hideLoading() {
        // Posted to the UI thread with no delay; the caller does not wait for it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HtmlTextFragment_.super.hideLoading();
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HtmlTextFragment_.FragmentBuilder_, HtmlTextFragment>
    {


        @Override
        public HtmlTextFragment build() {
            HtmlTextFragment_ fragment_ = new HtmlTextFragment_();
            // Each build call makes a new fragment carrying the arguments collected so far.
            fragment_.setArguments(args);
            return fragment_;
        }

        public HtmlTextFragment_.FragmentBuilder_ filename(String filename) {
            args.putString(FILENAME_ARG, filename);
            return this;
        }

        public HtmlTextFragment_.FragmentBuilder_ substitutions(HashMap<String, String> substitutions) {
            args.putSerializable(SUBSTITUTIONS_ARG, substitutions);
            return this;
        }
    }

}
