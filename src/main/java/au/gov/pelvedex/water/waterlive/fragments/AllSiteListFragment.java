/*
 * Lists sites of every type, filtered only by the search text, which goes straight to the sites
 * service.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import com.j256.ormlite.android.AndroidDatabaseResults;

import org.androidannotations.annotations.EFragment;

@EFragment
public class AllSiteListFragment extends AbstractSiteListFragment {

    @Override
    protected AndroidDatabaseResults performSearch(String filter) {
        return service.searchSites(filter);
    }

}
