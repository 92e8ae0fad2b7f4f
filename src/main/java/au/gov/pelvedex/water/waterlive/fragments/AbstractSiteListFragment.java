/*
 * Base list screen for sites backed by database cursor results, where each subclass chooses the
 * query through performSearch. Once the views exist, setupUi starts setServerMode in the
 * background, which sets the service's server mode, runs an empty-filter search and passes a new
 * SiteAdapter to setAdapter on the UI thread. Later searches swap new results into that adapter in
 * place. Tapping a row opens that site's overview.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.gov.pelvedex.water.waterlive.R;
import au.gov.pelvedex.water.waterlive.SiteOverviewActivity;
import au.gov.pelvedex.water.waterlive.adapters.NotifiableCursorAdapter;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.service.SitesService;
import au.gov.pelvedex.water.waterlive.service.UserDataService;

import com.j256.ormlite.android.AndroidDatabaseResults;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class AbstractSiteListFragment extends ListFragment {

    @Bean protected SitesService service;
    @Bean protected UserDataService userDataService;

    /**
     * Null until the first search result has been posted, and setSearch ignores input until then.
     */
    protected SiteAdapter adapter;

    /**
     * Returns the query results for filter; it is called with "" for the initial full list.
     */
    protected abstract AndroidDatabaseResults performSearch(String filter);

    public class SiteAdapter extends NotifiableCursorAdapter {

        private SiteAdapter(Context context, AndroidDatabaseResults results) {
            super(context, results);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.view_sitelist_site, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the site from the adapter's own results at their current row, not from the
            // cursor argument.
            Site site = service.mapSiteResults(results);
            ((TextView) view.findViewById(R.id.sitelist_site_name)).setText(site.getShortName());
            TextView details = (TextView) view.findViewById(R.id.sitelist_site_basin);
            details.setText(site.getSiteId() + " " + site.getRiverBasin());
            details.setTextColor(context.getResources().getColor(R.color.waterlive_navy_transparent_heavy));
        }

        @Override
        public Site getItem(int position) {
            // Moves the results to the given row first, so the mapping reads that site.
            results.moveAbsolute(position);
            return service.mapSiteResults(results);
        }
    }

    @Background
    protected void setServerMode() {
        service.setServerMode(getContext());
        // Runs off the UI thread, and the result reaches the list through setAdapter, which is
        // posted to the UI thread.
        setAdapter(new SiteAdapter(getActivity(), performSearch("")));
    }

    @AfterViews
    protected void setupUi() {
        setServerMode();
    }

    @UiThread
    protected void setAdapter(SiteAdapter adapter) {
        this.adapter = adapter;
        setListAdapter(adapter);
    }

    @UiThread
    protected void backToUi() {
    }

    /**
     * Runs the query on the calling thread and swaps the results into the existing adapter.
     * Nothing happens to the list before the first adapter exists.
     */
    protected void performSearchInBg(String searchTerm) {
        AndroidDatabaseResults results = performSearch(searchTerm);
        if (adapter != null) {
            adapter.changeResults(results);
        }
    }

    public void setSearch(String search) {
        if (adapter != null) {
            performSearchInBg(search);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the overview for the site at the tapped row.
        startActivity(SiteOverviewActivity.start(getActivity(), adapter.getItem(position)));
    }
}
