/*
 * Shows the user's favourite sites as an expandable list of groups, with one extra trailing row
 * that opens the add-group dialog. Once the views are bound, setupUi builds the adapter and the
 * click listeners. onResume then reloads the groups from userDataService, starts a background
 * download when any favourite's site values are stale, and pushes the triggered and late watch
 * site sets into the adapter. The edit action sets a flag that the adapter reads when drawing
 * group rows. Deleting, adding and drag-reordering all write through the service and then reload
 * the full group list into the adapter.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteWatchList;
import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.UserDataService;
import au.gov.pelvedex.water.waterlive.views.AddGroupDialogView;
import au.gov.pelvedex.water.waterlive.views.DragToReorderExpandableListView;
import au.gov.pelvedex.water.waterlive.views.FavouriteGroupView;
import au.gov.pelvedex.water.waterlive.views.FavouriteGroupView_;
import au.gov.pelvedex.water.waterlive.views.FavouriteItemView;
import au.gov.pelvedex.water.waterlive.views.FavouriteItemView_;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The layout and menu named here are bound by the subclass FavouritesActivity_, which is the class
 * that start builds an intent for.
 */
@EActivity(R.layout.activity_favourites)
@OptionsMenu(R.menu.favourites)
public class FavouritesActivity extends AbstractWaterLiveActivity {

    @Bean
    protected UserDataService userDataService;

    @Bean
    protected SitesService sitesService;

    @ViewById(R.id.favourites_list_view)
    protected DragToReorderExpandableListView listView;

    @ViewById(R.id.favourites_empty)
    protected View emptyView;

    @ViewById(R.id.favourites_loading)
    protected View loadingView;

    /**
     * True while the edit action mode is open: edit sets it and onDestroyActionMode clears it. It
     * suppresses tap-to-open on favourites and is read by group rows through isEditMode.
     */
    private boolean isActionMode;

    /**
     * Built once in setupUi; later refreshes swap in a new group list and new watch sets rather
     * than building a new adapter.
     */
    private FavouriteGroupAdapter adapter;


    @AfterViews
    protected void setupUi() {

        sitesService.setServerMode(getApplicationContext());

        // The item listener sends delete taps to deleteFavourite and turns a drag start into a
        // list drag by mapping the touched view to its flat list position. The group listener
        // sends deletes to deleteGroup.
        adapter = new FavouriteGroupAdapter(userDataService.getFavourites(), this, userDataService, new FavouriteItemView.FavouriteItemListener() {
            @Override
            public void onItemDelete(Favourite favourite) {
                deleteFavourite(favourite);
            }

            @Override
            public void onDragStarted(View view) {
                int flatPosition = listView.getPositionForView(view);
                listView.startDragging(flatPosition);
            }
        }, new FavouriteGroupView.DeleteGroupListener() {
            @Override
            public void onGroupDelete(FavouriteGroup group) {
                deleteGroup(group);
            }
        });
        listView.setAdapter(adapter);

        // Expand the groups
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // getGroupCount includes the add-group row, so that row is expanded too; it reports
            // zero children, so nothing appears under it.
            listView.expandGroup(i);
        }

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only the last row opens the dialog. Returning false keeps the list's default
                // expand and collapse handling for real groups.
                if (adapter.isAddGroupItem(groupPosition)) {
                    addNewGroup();
                }
                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // While editing, taps on favourites do nothing. Otherwise the favourite's site is
                // looked up by id and its overview screen is started.
                if (!isActionMode) {
                    Favourite favourite = (Favourite) adapter.getChild(groupPosition, childPosition);
                    Site site = sitesService.getSite(favourite.getSiteId());
                    startActivity(SiteOverviewActivity.start(FavouritesActivity.this, site));
                }
                return false;
            }
        });
    }


    /**
     * Runs off the UI thread, because the subclass hands it to BackgroundExecutor. For each
     * favourite whose site values are stale, it downloads them by site id. An Exception stops the
     * loop but is only logged, so updateTriggers still runs and hides the loading view.
     */
    @Background
    protected void loadSiteValues(List<Favourite> allSites) {

        try {
            // Go through the list of favourites and find any which need refreshing
            for (Favourite favourite : allSites) {
                if (sitesService.siteValuesNeedsUpdating(favourite.getSiteId())) {
                    Site site = sitesService.getSite(favourite.getSiteId());

                    sitesService.downloadAndUpdateSiteValues(site.getSiteId());
                }
            }
        } catch (Exception e) {

            Log.e(LogTags.UI, "Error loading site values", e);
        }

        updateTriggers();
    }

    /**
     * Posted to the UI thread by the subclass and may arrive after the activity is gone, so it
     * returns before touching any view in that case. It recomputes the triggered and late site
     * sets from the current watch list; each adapter update redraws the list.
     */
    @UiThread
    protected void updateTriggers() {
        if (isActivityDestroyed()) {
            return;
        }

        loadingView.setVisibility(View.GONE);

        List<SiteWatchList> watches = userDataService.getSiteWatchList();

        Set<String> triggeredWatches = userDataService.getTriggeredWatchSites(watches);
        adapter.updateTriggeredWatches(triggeredWatches);

        Set<String> lateWatches = userDataService.getWatchSitesWithLateData(watches);
        adapter.updateLateWatches(lateWatches);
    }


    /**
     * Runs on every return to this screen, so changes made elsewhere are picked up. A lone default
     * group with no favourites counts as empty and shows the placeholder instead of the list.
     */
    @Override
    protected void onResume() {
        super.onResume();

        List<FavouriteGroup> groups = userDataService.getFavourites();

        if (onlyHasDefaultGroup(groups)) {
            // Show empty text... no view
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Check we have all the site values for the favourites
            List<Favourite> allSites = new ArrayList<Favourite>();
            // Flattens every group's favourites into one list for the staleness check and for the
            // background download.
            for (FavouriteGroup group : groups) {
                allSites.addAll(group.getFavourites());
            }
            if (sitesService.anySiteValuesNeedsUpdating(allSites)) {
                // Download the site values and update the database
                loadingView.setVisibility(View.VISIBLE);

                // The download is asynchronous: the adapter is filled right away from stored data,
                // and updateTriggers refreshes the watch flags once the download ends.
                loadSiteValues(allSites);
            }
            adapter.updateGroupList(groups);

            List<SiteWatchList> watches = userDataService.getSiteWatchList();

            Set<String> triggeredWatches = userDataService.getTriggeredWatchSites(watches);
            adapter.updateTriggeredWatches(triggeredWatches);

            Set<String> lateWatches = userDataService.getWatchSitesWithLateData(watches);
            adapter.updateLateWatches(lateWatches);

        }
    }

    private boolean onlyHasDefaultGroup(List<FavouriteGroup> groups) {
        // For example, a single default group holding no favourites gives true; a default group
        // holding one favourite, or any second group, gives false.
        return groups.size() == 1 && groups.get(0).isDefault() && groups.get(0).getFavourites().isEmpty();
    }

    private void addNewGroup() {
        // The dialog saves the group through userDataService. The callback then reloads all groups
        // so the new one shows before the add-group row.
        AddGroupDialogView.showAddDialog(this, userDataService, new AddGroupDialogView.GroupAddedListener() {
            @Override
            public void groupAdded(FavouriteGroup newGroup) {
                adapter.updateGroupList(userDataService.getFavourites());
            }
        });
    }

    /**
     * Opens a contextual action mode with no items of its own. It only flags edit mode so that
     * rows redraw with their edit controls; closing the mode clears the flag and redraws again.
     */
    @OptionsItem(R.id.favourites_menu_edit)
    protected void edit() {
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
                isActionMode = false;
                adapter.notifyDataSetChanged();
            }
        }).setTitle("Editing Favourites");
        // Set after startActionMode returns; notifyDataSetChanged makes each visible group row
        // read isEditMode again.
        isActionMode = true;
        adapter.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isActionMode;
    }

    private void deleteFavourite(Favourite favourite) {
        // Removes the favourite from storage, then reloads every group rather than editing the
        // adapter's list in place.
        userDataService.deleteFavourite(favourite);
        adapter.updateGroupList(userDataService.getFavourites());
    }

    private void deleteGroup(final FavouriteGroup toDelete) {
        // Empty groups are deleted at once. A group with favourites needs confirmation: for a
        // group named Rivers holding 3 favourites, the message reads 'Rivers' contains 3
        // favourites, which will be removed.
        if (toDelete.getFavourites().isEmpty()) {
            // Don't ask, just delete
            userDataService.deleteFavouriteGroup(toDelete);
            adapter.updateGroupList(userDataService.getFavourites());
        } else {
            // ask before deleting

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.group_contains_favourites)
                    .setMessage("'" + toDelete.getName() + "' contains " + toDelete.getFavourites().size() + " favourites, which will be removed.")
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userDataService.deleteFavouriteGroup(toDelete);
                            adapter.updateGroupList(userDataService.getFavourites());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            // Cancel has no listener, so dismissing the dialog leaves the group and its favourites
            // as they were.
            builder.show();
        }
    }


    /**
     * Targets FavouritesActivity_, the subclass that injects the services and binds the views
     * before setupUi runs.
     */
    public static Intent start(Context context) {
        return new Intent(context, FavouritesActivity_.class);
    }

    /**
     * Positions 0 to groups.size() minus 1 map to groups, and position groups.size() is the
     * add-group row. Children are reached by walking each group's favourites collection, so their
     * order is its iteration order. Drag callbacks from the list become service calls, each
     * followed by a full reload.
     */
    private class FavouriteGroupAdapter extends BaseExpandableListAdapter implements DragToReorderExpandableListView.DragToReorderExpandableListAdapter {
        Context context;

        List<FavouriteGroup> groups;

        FavouriteItemView.FavouriteItemListener favouriteItemListener;

        FavouriteGroupView.DeleteGroupListener deleteGroupListener;

        /**
         * Site ids whose watches have triggered, used to flag rows. It starts as an empty set so
         * rows can be drawn before the first update.
         */
        Set<String> triggeredWatchSites;
        /**
         * Site ids whose watch data is late; updateLateWatches replaces it as a whole.
         */
        Set<String> lateWatchSites;

        UserDataService service;

        private FavouriteGroupAdapter(List<FavouriteGroup> groups, Context context, UserDataService service, FavouriteItemView.FavouriteItemListener favouriteItemListener, FavouriteGroupView.DeleteGroupListener deleteGroupListener) {
            this.groups = groups;
            this.context = context;
            this.service = service;
            this.favouriteItemListener = favouriteItemListener;
            this.deleteGroupListener = deleteGroupListener;
            this.triggeredWatchSites = new HashSet<String>();
        }

        public void updateGroupList(List<FavouriteGroup> newGroups) {
            this.groups = newGroups;
            notifyDataSetChanged();
        }

        public void updateTriggeredWatches(Set<String> newTriggeredWatches) {
            this.triggeredWatchSites = newTriggeredWatches;
            notifyDataSetChanged();
        }

        public void updateLateWatches(Set<String> lateWatches) {
            this.lateWatchSites = lateWatches;
            notifyDataSetChanged();
        }

        public boolean isAddGroupItem(int groupPosition) {
            // With 2 groups, getGroupCount is 3, so position 2 is the add-group row.
            return groupPosition == (getGroupCount() - 1);
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids rely on the id scheme below giving each row a fixed, distinct id across
            // reloads.
            return true;
        }

        @Override
        public int getGroupCount() {
            return groups.size() + 1; // + 1 for Add Group
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return isAddGroupItem(groupPosition) ? 0 : groups.get(groupPosition).getFavourites().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (isAddGroupItem(groupPosition)) {
                return null;
            }
            return groups.get(groupPosition);
        }

        /**
         * Steps childPosition times through the group's favourites, so position 2 returns the
         * third one in iteration order. The cost grows with the position.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Iterator<Favourite> iterator = groups.get(groupPosition).getFavourites().iterator();
            for (int i = 0; i < childPosition; i++) {
                iterator.next();
            }
            return iterator.next();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The add-group row takes Integer.MIN_VALUE as its fixed id.
            if (isAddGroupItem(groupPosition)) {
                return Integer.MIN_VALUE;
            }

            // Negated so that a group with id 5 gets -5, kept apart from a favourite with id 5
            // used as a child id.
            return -groups.get(groupPosition).getId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            Favourite favourite = (Favourite) getChild(groupPosition, childPosition);
            return favourite.getId();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one, otherwise builds a new group view.
            FavouriteGroupView group = convertView == null ? FavouriteGroupView_.build(context) : (FavouriteGroupView) convertView;

            if (!isAddGroupItem(groupPosition)) {
                FavouriteGroup fg = (FavouriteGroup) getGroup(groupPosition);
                // The last argument is whether more than one real group exists; the count includes
                // the add-group row, so one group gives 2 and thus false.
                group.setGroup(fg, isExpanded, !fg.getFavourites().isEmpty(), deleteGroupListener, FavouritesActivity.this.isEditMode(), getGroupCount() > 2);
            } else {
                group.setAddGroup();
            }
            return group;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            FavouriteItemView item = convertView == null ? FavouriteItemView_.build(context) : (FavouriteItemView) convertView;
            Favourite favourite = (Favourite) getChild(groupPosition, childPosition);
            // Looks up the favourite's site id in both watch sets to set its triggered and late
            // flags.
            item.setItem(favourite, triggeredWatchSites.contains(favourite.getSiteId()), lateWatchSites.contains(favourite.getSiteId()), favouriteItemListener);
            return item;
        }

        @Override
        public void swapChildPositions(int groupIndexOne, int childIndexOne, int childIndexTwo) {
            Log.i(LogTags.UI, "swapChildPositions - groupIndexOne " + groupIndexOne + " childIndexOne " + childIndexOne + " childIndexTwo " + childIndexTwo);
            final FavouriteGroup parentG = (FavouriteGroup) getGroup(groupIndexOne);
            final Favourite childOne = (Favourite) getChild(groupIndexOne, childIndexOne);
            Favourite childTwo = (Favourite) getChild(groupIndexOne, childIndexTwo);

            // Reorders only within one group: the service swaps the two favourites' order, and the
            // reload then brings the positions in line with storage.
            service.swapFavouriteOrder(childOne, childTwo);
            updateGroupList(service.getFavourites());
        }

        @Override
        public void appendChildToGroup(int currentGroupIndex, int childIndex, int newGroupIndex) {
            Log.i(LogTags.UI, "appendChildToGroup - currentGroupIndex " + currentGroupIndex + " childIndex " + childIndex + " newGroupIndex " + newGroupIndex);
            // A drop onto the add-group row is ignored.
            if (isAddGroupItem(newGroupIndex)) {
                return;
            }
            final FavouriteGroup currentGroup = (FavouriteGroup) getGroup(currentGroupIndex);
            final FavouriteGroup newGroup = (FavouriteGroup) getGroup(newGroupIndex);

            Favourite child = (Favourite) getChild(currentGroupIndex, childIndex);

            service.appendFavouriteToGroup(child, newGroup, currentGroup);
            updateGroupList(service.getFavourites());
        }

        @Override
        public void prependChildToGroup(int currentGroupIndex, int childIndex, int newGroupIndex) {
            Log.i(LogTags.UI, "prependChildToGroup - currentGroupIndex " + currentGroupIndex + " childIndex " + childIndex + " newGroupIndex " + newGroupIndex);
            final FavouriteGroup currentGroup = (FavouriteGroup) getGroup(currentGroupIndex);
            final Favourite child = (Favourite) getChild(currentGroupIndex, childIndex);
            final FavouriteGroup newGroup = (FavouriteGroup) getGroup(newGroupIndex);

            // The service moves the favourite to the start of the target group; the full reload
            // then shows the new order.
            service.prependFavouriteToGroup(child, newGroup, currentGroup);
            updateGroupList(service.getFavourites());
        }
    }
}
