/*
 * Subclass of SiteHistoryCrossSectionFragment that fills in its colour fields, service and view
 * bindings at runtime. onCreate resolves the colour resources and the SitesService_ instance.
 * onCreateView inflates the layout when the parent supplies none. onViewCreated then fires
 * onViewChanged, which binds the views, wires the two click handlers and finally calls setupUi.
 * setWaterLevel and playPause are overridden so that the parent's logic is scheduled on the main
 * thread. Instances should come from builder(), which creates this subclass rather than the
 * parent.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.service.SitesService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiteHistoryCrossSectionFragment_
  extends SiteHistoryCrossSectionFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Root view kept from onCreateView until onDestroyView; view lookups return null while it is
   * null.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in around init_ so that the listener registration inside init_ goes
    // to this instance's notifier. The previous notifier is put back after super.onCreate, so
    // other fragments are not affected.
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
    // The plain Fragment onCreateView returns null unless the parent overrides it, so the fixed
    // layout is inflated here without being attached to the container.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_site_history_cross_section, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the root and every bound view drops references to the destroyed hierarchy; they are
    // bound again by the next onViewChanged.
    contentView_ = null;
    playPause = null;
    frame = null;
    errorText = null;
    playControls = null;
    titleText = null;
    progress = null;
    unit = null;
  }

  /**
   * Runs inside onCreate, when getActivity() is already attached, so each colour resource can be
   * read as a packed int through ContextCompat.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    waterLiveNavy = ContextCompat.getColor(getActivity(), R.color.waterlive_navy);
    waterLiveBlue = ContextCompat.getColor(getActivity(), R.color.waterlive_blue);
    waterLiveBlueTransparent = ContextCompat.getColor(getActivity(), R.color.graph_blue_transparent);
    crossSectionBrown = ContextCompat.getColor(getActivity(), R.color.cross_section_brown);
    crossSectionBrownFill = ContextCompat.getColor(getActivity(), R.color.cross_section_brown_fill);
    graphDividerBarColour = ContextCompat.getColor(getActivity(), R.color.graph_divider_bar);
    graphYellow = ContextCompat.getColor(getActivity(), R.color.graph_yellow);
    graphOrange = ContextCompat.getColor(getActivity(), R.color.graph_orange);
    graphRed = ContextCompat.getColor(getActivity(), R.color.graph_red);
    mediumGrey = ContextCompat.getColor(getActivity(), R.color.waterlive_medium_grey);
    white = ContextCompat.getColor(getActivity(), android.R.color.white);
    service = SitesService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SiteHistoryCrossSectionFragment_.FragmentBuilder_ builder() {
    return new SiteHistoryCrossSectionFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    playPause = ((ImageView) hasViews.internalFindViewById(R.id.site_history_play_pause));
    frame = ((ImageView) hasViews.internalFindViewById(R.id.site_history_frame));
    errorText = ((TextView) hasViews.internalFindViewById(R.id.site_history_cross_section_error));
    playControls = ((View) hasViews.internalFindViewById(R.id.site_history_cross_section_play_controls));
    titleText = ((TextView) hasViews.internalFindViewById(R.id.site_history_cross_title));
    progress = ((ProgressBar) hasViews.internalFindViewById(R.id.site_history_progress));
    unit = ((TextView) hasViews.internalFindViewById(R.id.site_history_cross_section_unit));
    // Views missing from the layout come back null, so a listener is attached only to a view that
    // was found.
    if (playPause != null) {
      playPause.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          // Calls the overriding playPause below, so a tap is also posted to the main thread
          // before the parent's logic runs.
          SiteHistoryCrossSectionFragment_.this.playPause();
        }

      }
      );
    }
    if (frame != null) {
      frame.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SiteHistoryCrossSectionFragment_.this.frame();
        }

      }
      );
    }
    // setupUi runs last, after every view field has been assigned.
    setupUi();
  }

  @Override
  protected void setWaterLevel(final HistoricalValue newValue) {
    // runTask with a zero delay schedules the parent's setWaterLevel on the main thread, so
    // callers on worker threads may use this method.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SiteHistoryCrossSectionFragment_.super.setWaterLevel(newValue);
      }

    }
    , 0L);
  }

  @Override
  protected void playPause() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        SiteHistoryCrossSectionFragment_.super.playPause();
      }

    }
    , 0L);
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<SiteHistoryCrossSectionFragment_.FragmentBuilder_, SiteHistoryCrossSectionFragment>
  {


    @Override
    public SiteHistoryCrossSectionFragment build() {
      // Builds this subclass, not the parent, so the bindings above take effect; args is the
      // bundle the builder collected.
      SiteHistoryCrossSectionFragment_ fragment_ = new SiteHistoryCrossSectionFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
