/*
 * Lists only dam sites matching the search text, by limiting the sites service search to the Dam
 * site type.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import au.gov.pelvedex.water.waterlive.domain.Site;

import com.j256.ormlite.android.AndroidDatabaseResults;

import org.androidannotations.annotations.EFragment;

@EFragment
public class DamSiteListFragment extends AbstractSiteListFragment {

    @Override
    protected AndroidDatabaseResults performSearch(String filter) {
        return service.searchSites(filter, Site.SiteType.Dam);
    }

}
