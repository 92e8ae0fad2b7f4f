/*
 * Subclass of SiteHistoryTableFragment that binds its four annotated views at runtime. onCreate
 * registers this instance with its own view-change notifier. onCreateView inflates the table
 * layout when the parent supplies none. onViewCreated then fires onViewChanged, which looks up
 * each view in the root view. onDestroyView clears the root and all four views so none of them
 * keeps a reference to a destroyed hierarchy. Instances come from builder(), which creates this
 * subclass.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiteHistoryTableFragment_
  extends SiteHistoryTableFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in around init_ so that the listener registration goes to this
    // instance's notifier, then the previous notifier is restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null whenever there is no root view, that is, before onCreateView or after
    // onDestroyView.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Inflated without attaching, because the fragment manager adds the returned view to the
      // container.
      contentView_ = inflater.inflate(R.layout.fragment_site_history_table, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    valueHeadingText = null;
    table = null;
    tableBody = null;
    errorText = null;
  }

  private void init_(Bundle savedInstanceState) {
    // There are no resources or beans to resolve here, so init_ only registers the listener.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SiteHistoryTableFragment_.FragmentBuilder_ builder() {
    return new SiteHistoryTableFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    valueHeadingText = ((TextView) hasViews.internalFindViewById(R.id.site_history_table_value_heading));
    // table is declared as a plain View, so the generic return type is enough and no cast is
    // needed.
    table = hasViews.internalFindViewById(R.id.site_history_table);
    tableBody = ((LinearLayout) hasViews.internalFindViewById(R.id.site_history_table_body));
    errorText = ((TextView) hasViews.internalFindViewById(R.id.site_history_table_error));
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<SiteHistoryTableFragment_.FragmentBuilder_, SiteHistoryTableFragment>
  {


    @Override
    public SiteHistoryTableFragment build() {
      SiteHistoryTableFragment_ fragment_ = new SiteHistoryTableFragment_();
      // The arguments are set right after construction, before the fragment is added anywhere;
      // args is the bundle the builder collected.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
