/*
 * Lists only ground water sites matching the search text, by limiting the sites service search to
 * the Ground_Water site type.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import au.gov.pelvedex.water.waterlive.domain.Site;

import com.j256.ormlite.android.AndroidDatabaseResults;

import org.androidannotations.annotations.EFragment;

@EFragment
public class GroundWaterSiteListFragment extends AbstractSiteListFragment {

    @Override
    protected AndroidDatabaseResults performSearch(String filter) {
        return service.searchSites(filter, Site.SiteType.Ground_Water);
    }

}
