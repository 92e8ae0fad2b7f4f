/*
 * Pairs a site with a list of its watches; the constructor keeps the given references without
 * copying them.
 */
package au.gov.pelvedex.water.waterlive.domain;

import java.io.Serializable;
import java.util.List;

public class SiteWatchList implements Serializable {

    private Site site;
    private List<SiteWatch> watchList;

    public SiteWatchList(Site site, List<SiteWatch> watchList) {
        this.site = site;
        this.watchList = watchList;
    }

    public Site getSite() {
        return site;
    }

    public List<SiteWatch> getWatchList() {
        return watchList;
    }

}
