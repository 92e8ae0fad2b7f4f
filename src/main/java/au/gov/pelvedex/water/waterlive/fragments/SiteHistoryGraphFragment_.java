/*
 * Subclass of SiteHistoryGraphFragment that fills in its annotated fields at runtime. onCreate
 * resolves the colour fields and the UserDataService_ instance, and restores enableZoom from any
 * saved state. onCreateView inflates the graph layout when the parent supplies none. onViewCreated
 * binds errorText and unit, then calls setupUi. enableZoom is written to the state bundle in
 * onSaveInstanceState and read back in the next onCreate.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.service.UserDataService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiteHistoryGraphFragment_
  extends SiteHistoryGraphFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping the notifier in around init_ makes the listener registration land on this
    // instance's notifier; the old notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Inflated without attaching to the container, because the fragment manager adds the
      // returned view itself.
      contentView_ = inflater.inflate(R.layout.fragment_site_history_graph, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the root and the bound text views lets the destroyed hierarchy be released; they
    // are bound again by the next onViewChanged.
    contentView_ = null;
    errorText = null;
    unit = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    waterLiuveBlue = ContextCompat.getColor(getActivity(), R.color.waterlive_blue);
    waterLiveBlueTransparent = ContextCompat.getColor(getActivity(), R.color.graph_blue_transparent);
    graphDividerBarColour = ContextCompat.getColor(getActivity(), R.color.graph_divider_bar);
    white = ContextCompat.getColor(getActivity(), android.R.color.white);
    service = UserDataService_.getInstance_(getActivity());
    // Restoring here, before super.onCreate, means enableZoom already holds the saved value when
    // the parent's onCreate runs.
    restoreSavedInstanceState_(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SiteHistoryGraphFragment_.FragmentBuilder_ builder() {
    return new SiteHistoryGraphFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    errorText = ((TextView) hasViews.internalFindViewById(R.id.site_history_chart_error));
    unit = ((TextView) hasViews.internalFindViewById(R.id.site_history_unit));
    // setupUi needs the views already bound, and it runs only after onViewCreated, when the
    // fragment's view exists.
    setupUi();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // This key must match the one read in restoreSavedInstanceState_.
    outState.putBoolean("enableZoom", enableZoom);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // On a first creation there is no bundle, so enableZoom keeps its default of false.
    if (savedInstanceState == null) {
      return ;
    }
    enableZoom = savedInstanceState.getBoolean("enableZoom");
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<SiteHistoryGraphFragment_.FragmentBuilder_, SiteHistoryGraphFragment>
  {


    @Override
    public SiteHistoryGraphFragment build() {
      // Creates this subclass so that the bindings and state handling above apply, then attaches
      // the builder's arguments.
      SiteHistoryGraphFragment_ fragment_ = new SiteHistoryGraphFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
