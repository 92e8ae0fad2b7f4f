/*
 * Shows the user's saved site watches as an expandable list grouped by site, with an add row at
 * the end of each group, and refreshes the sites' latest values. setupUi wires the adapter and
 * click handling. displayWatches then reads the watch lists from userDataService, fills the
 * adapter, and asks sitesService whether any site needs fresh values. If one does,
 * updateSiteValues downloads them off the UI thread and redraws through displayWatchesUiThread on
 * the UI thread. Edit, delete and add actions go through userDataService and then reload the
 * adapter; edits and deletes are also passed to UpdateAlertsRequest.
 */
package au.gov.pelvedex.water.waterlive;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;
import au.gov.pelvedex.water.waterlive.domain.SiteWatchList;
import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.UserDataService;
import au.gov.pelvedex.water.waterlive.updateAlert.UpdateAlertsRequest;
import au.gov.pelvedex.water.waterlive.views.WatchDialogView;
import au.gov.pelvedex.water.waterlive.views.WatchlistGroupView;
import au.gov.pelvedex.water.waterlive.views.WatchlistGroupView_;
import au.gov.pelvedex.water.waterlive.views.WatchlistItemView;
import au.gov.pelvedex.water.waterlive.views.WatchlistItemView_;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_watchlist)
@OptionsMenu(R.menu.watchlist)
public class WatchlistActivity extends AbstractWaterLiveActivity {

    @Bean
    protected SitesService sitesService;
    @Bean
    protected UserDataService userDataService;


    @ViewById(R.id.watchlist_list_view)
    protected ExpandableListView listView;
    @ViewById(R.id.watchlist_loading)
    protected View loadingView;
    @ViewById(R.id.watchlist_last_retrieved_time)
    protected TextView lastRetrievedTime;
    @ViewById(R.id.watchlist_update_view)
    protected FrameLayout updateView;
    @ViewById(R.id.watchlist_error)
    protected View watchlistError;
    @ViewById(R.id.watchlist_empty)
    protected View empty;
    /**
     * Holds the current watch lists and their triggered and late sets; every screen update
     * replaces its data through updateWatchLists and updateWatchStatus.
     */
    private SiteWatchListAdapter adapter;

    /**
     * True while the action mode started by edit() is open; while it is set, siteWatchClicked
     * ignores taps on watch rows, and isEditMode reports it.
     */
    private boolean isActionMode;


    @AfterViews
    protected void setupUi() {

        // Called first, before displayWatches or updateSiteValues make any sitesService query.
        sitesService.setServerMode(getApplicationContext());

        // Delete and edit taps on an item row come back through this listener.
        adapter = new SiteWatchListAdapter(this, new WatchlistItemView.SiteWatchItemListener() {
            @Override
            public void onItemDelete(SiteWatch siteWatch) {
                deleteSiteWatch(siteWatch);
            }

            @Override
            public void onItemEdit(SiteWatch toEdit) {
                editSiteWatch(toEdit);
            }
        });

        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long id) {
                siteWatchClicked(group, child);
                // Returning true marks the click as handled.
                return true;
            }
        });

        // displayWatches returns true only when the list is non-empty and at least one site's
        // values need updating; only then is the loading view shown and a refresh started.
        if (displayWatches(false)) {
            loadingView.setVisibility(View.VISIBLE);

            //update site values here
            updateSiteValues(adapter.getWatchLists());
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the UI thread, because the subclass routes it to a background executor. Only sites
     * that sitesService reports as needing an update are downloaded, so an empty list is passed
     * when all are current. Any exception is logged and the screen is still redrawn, so the
     * loading view is hidden even after a failed download.
     */
    @Background
    protected void updateSiteValues(List<SiteWatchList> siteWatches) {
        try {
            List<Site> sites = new ArrayList<Site>();
            for (SiteWatchList l : siteWatches) {
                if (sitesService.siteValuesNeedsUpdating(l.getSite().getSiteId())) {
                    sites.add(l.getSite());
                }
            }
            sitesService.downloadAndUpdateSiteValues(sites);
        } catch (Exception e) {
            Log.e(LogTags.UI, "Error updating site watch site values", e);
        }
        // The result of this redraw is ignored, so a site that is still stale after a failed
        // download does not start another refresh.
        displayWatchesUiThread(true);
    }

    @UiThread
    protected void displayWatchesUiThread(boolean hideProgressBar) {
        displayWatches(hideProgressBar);
    }

    /**
     * Reloads watches from userDataService into the adapter and sets the empty, error and
     * last-retrieved views. Returns false for an empty list; otherwise returns whether any site
     * needs new values.
     */
    private boolean displayWatches(boolean hideLoadingView) {

        if (hideLoadingView) {
            loadingView.setVisibility(View.GONE);
        }

        List<SiteWatchList> siteWatches = userDataService.getSiteWatchList();

        adapter.updateWatchLists(siteWatches);
        adapter.updateWatchStatus(userDataService.getTriggeredWatches(siteWatches), userDataService.getWatchesWithLateData(siteWatches));
        if (siteWatches.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            updateView.setVisibility(View.GONE);
            return false;
        } else {

            empty.setVisibility(View.GONE);
            updateView.setVisibility(View.VISIBLE);
            // Expand all group item
            for (int i = 0; i < adapter.getGroupCount(); i++)
                listView.expandGroup(i);

            boolean needUpdate = false;
            // Starts at Long.MAX_VALUE so the loop keeps the oldest update time across sites. For
            // example, sites updated at 5000 and 3000 ms give 3000, so the label shows the stalest
            // data.
            long lastUpdated = Long.MAX_VALUE;

            List<SiteWatchList> watchLists = adapter.getWatchLists();
            for (SiteWatchList siteWatchList : watchLists) {
                Site site = siteWatchList.getSite();
                if (sitesService.siteValuesNeedsUpdating(site.getSiteId())) {
                    needUpdate = true;
                }
                long lastSiteValueUpdateTime = sitesService.getLastSiteValuesUpdateTime(site.getSiteId());
                if (lastSiteValueUpdateTime < lastUpdated) {
                    lastUpdated = lastSiteValueUpdateTime;
                }
            }
            lastRetrievedTime.setText("Last retrieved: " + SitesService.LAST_UPDATE_FORMAT.format(new Date(lastUpdated)));
            lastRetrievedTime.setTextColor(getResources().getColor(R.color.waterlive_blue));

            listView.setVisibility(View.VISIBLE);
            watchlistError.setVisibility(View.GONE);

            // The age thresholds apply only when some site needs updating. The error check comes
            // first, so data older than WATCHES_ERROR_TIME hides the list instead of only adding
            // the exclamation mark.
            if (needUpdate) {
                lastRetrievedTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_reload, 0, 0, 0);
                // The update view is enabled only while there is something to refresh.
                updateView.setEnabled(true);

                long diff = System.currentTimeMillis() - lastUpdated;
                if (diff > LastUpdatedTime.WATCHES_ERROR_TIME) {
                    listView.setVisibility(View.INVISIBLE);
                    watchlistError.setVisibility(View.VISIBLE);

                } else if (diff > LastUpdatedTime.WATCHES_EXCLAMATION_TIME) {
                    lastRetrievedTime.setText(lastRetrievedTime.getText() + "!");
                    lastRetrievedTime.setTextColor(getResources().getColor(R.color.waterlive_error_red));
                }
            } else {
                lastRetrievedTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                updateView.setEnabled(false);
            }


            return needUpdate;

        }
    }

    /**
     * Manual refresh from the update view, which displayWatches enables only when it found stale
     * sites.
     */
    @Click(R.id.watchlist_update_view)
    protected void updateClicked() {
        loadingView.setVisibility(View.VISIBLE);
        updateSiteValues(adapter.getWatchLists());
    }

    /**
     * Opens the dialog on an existing watch. On save, the lists and statuses are reloaded and an
     * update alert request is sent for toEdit.
     */
    private void editSiteWatch(final SiteWatch toEdit) {

        WatchDialogView.showDialog(this, toEdit, sitesService, userDataService, new WatchDialogView.WatchAddedListener() {
            @Override
            public boolean watchAdded(SiteWatch siteWatch) {
                List<SiteWatchList> siteWatches = userDataService.getSiteWatchList();
                adapter.updateWatchLists(siteWatches);
                adapter.updateWatchStatus(userDataService.getTriggeredWatches(siteWatches), userDataService.getWatchesWithLateData(siteWatches));
                UpdateAlertsRequest.updateAlertsRequest(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), toEdit, "update");
                return true;
            }
        });
    }


    /**
     * Removes the watch, reloads the lists, and shows the empty view when no site group is left;
     * the triggered and late sets are not reloaded here. The alert request is sent with the
     * deleted watch and "delete".
     */
    private void deleteSiteWatch(SiteWatch siteWatch) {
        userDataService.deleteSiteWatch(siteWatch);
        adapter.updateWatchLists(userDataService.getSiteWatchList());
        if (adapter.getGroupCount() == 0) {
            empty.setVisibility(View.VISIBLE);
            updateView.setVisibility(View.GONE);
        }
        UpdateAlertsRequest.updateAlertsRequest(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), siteWatch, "delete");
    }

    /**
     * The last child of each group is the add row, which opens the add dialog for that group's
     * site. Other rows open history only outside edit mode. They use the first of the site's
     * current values whose type matches the watch's variable type; if none matches, nothing
     * happens.
     */
    private void siteWatchClicked(int group, int child) {

        if (adapter.isAddWatchItem(group, child)) {
            Site site = ((SiteWatchList) adapter.getGroup(group)).getSite();
            WatchDialogView.showDialog(this, site, sitesService, userDataService, new WatchDialogView.WatchAddedListener() {
                @Override
                public boolean watchAdded(SiteWatch siteWatch) {
                    adapter.updateWatchLists(userDataService.getSiteWatchList());
                    return false;
                }
            });

        } else if (!isActionMode) {
            SiteWatch selectedWatch = (SiteWatch) adapter.getChild(group, child);
            List<InstantaneousValue> values = sitesService.getSiteValues(selectedWatch.getSite().getSiteId());
            for (InstantaneousValue v : values) {
                if (v.getType() == selectedWatch.getVariableType()) {
                    startActivity(SiteHistoryActivity.start(this, v));
                    return;
                }
            }


        }


    }

    @OptionsItem(R.id.watchlist_menu_edit)
    protected void edit() {
        // The callback adds no menu items; closing the mode clears the flag and redraws the rows.
        startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                isActionMode =false;
                adapter.notifyDataSetChanged();
            }
        }).setTitle("Editing watchlist");
        // The flag is set after the mode starts, and notifyDataSetChanged then redraws every row
        // with the new state.
        isActionMode = true;
        adapter.notifyDataSetChanged();

    }

    public boolean isEditMode() {
        return isActionMode;
    }

    /**
     * Targets WatchlistActivity_, the subclass that binds the views and runs setupUi.
     */
    public static Intent start(Context context) {
        return new Intent(context, WatchlistActivity_.class);
    }


    /**
     * Each group is one SiteWatchList. Its children are its watches followed by one extra add row,
     * so a group's child count is its watch count plus one.
     */
    private static class SiteWatchListAdapter extends BaseExpandableListAdapter {
        private List<SiteWatchList> watchLists;
        private Set<SiteWatch> triggeredWatches;
        private Set<SiteWatch> lateWatches;
        private Context context;
        private WatchlistItemView.SiteWatchItemListener siteWatchItemListener;

        private SiteWatchListAdapter(Context context, WatchlistItemView.SiteWatchItemListener siteWatchItemListener) {
            watchLists = new ArrayList<SiteWatchList>();
            triggeredWatches = new HashSet<SiteWatch>();
            this.context = context;
            this.siteWatchItemListener = siteWatchItemListener;
        }

        /**
         * Keeps the given list itself, not a copy, and refreshes the list view.
         */
        public void updateWatchLists(List<SiteWatchList> siteWatches) {
            watchLists = siteWatches;
            notifyDataSetChanged();
        }

        public void updateWatchStatus(Set<SiteWatch> triggered, Set<SiteWatch> late) {
            triggeredWatches = triggered;
            lateWatches = late;
            notifyDataSetChanged();
        }

        public List<SiteWatchList> getWatchLists() {
            return watchLists;
        }

        /**
         * The add row is the last child: a group with two watches has three children, and child
         * index 2 is the add row.
         */
        public boolean isAddWatchItem(int groupPosition, int location) {
            return location == getChildrenCount(groupPosition) - 1;
        }

        @Override
        public int getGroupCount() {
            return watchLists.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return watchLists.get(groupPosition).getWatchList().size() + 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return watchLists.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return watchLists.get(groupPosition).getWatchList().get(childPosition);
        }

        /**
         * Group ids come from the hash of the site id, in line with hasStableIds returning true.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return watchLists.get(groupPosition).getSite().getSiteId().hashCode();
        }

        /**
         * Add rows have no SiteWatch to supply an id, so they take the group id offset by the hash
         * of the string "Add"; watch rows use the watch's own id.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            if (isAddWatchItem(groupPosition, childPosition)) {
                return getGroupId(groupPosition) + "Add".hashCode();
            } else {
                return ((SiteWatch) getChild(groupPosition, childPosition)).getId();
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses a recycled view when one is given. A group is flagged triggered or late when any
         * of its watches is in the matching set.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

            WatchlistGroupView groupView = (WatchlistGroupView) (view == null ? WatchlistGroupView_.build(context) : view);

            SiteWatchList siteWatchList = (SiteWatchList) getGroup(groupPosition);
            Site site = siteWatchList.getSite();

            boolean triggered = false;
            boolean late = false;
            for (SiteWatch s : siteWatchList.getWatchList()) {
                if (triggeredWatches.contains(s)) {
                    triggered = true;
                }
                if (lateWatches.contains(s)) {
                    late = true;
                }
            }
            groupView.setGroup(site.getShortName(), site.getSiteId() + " " + site.getRiverBasin(), triggered, late, isExpanded);

            return groupView;

        }

        /**
         * Reuses a recycled view when one is given. The add row gets setAddItem; other rows get
         * the watch, its triggered and late flags, and the delete/edit listener.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            WatchlistItemView itemView = (WatchlistItemView) (view == null ? WatchlistItemView_.build(context) : view);

            if (isAddWatchItem(groupPosition, childPosition)) {
                itemView.setAddItem();
            } else {
                SiteWatch siteWatch = (SiteWatch) getChild(groupPosition, childPosition);
                itemView.setItem(siteWatch, triggeredWatches.contains(siteWatch), lateWatches.contains(siteWatch), siteWatchItemListener);
            }
            return itemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


}
