package au.gov.pelvedex.water.waterlive.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One surveyed point of a site's cross section: its distance along the section (chain) and its
 * reduced level (rl).
 */
@DatabaseTable
public class CrossSectionSlice {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(index = true)
    private String siteId;

    @DatabaseField
    private double chain;

    @DatabaseField
    private double rl;

    public CrossSectionSlice() {}

    public CrossSectionSlice(String siteId, double chain, double rl) {
        this.siteId = siteId;
        this.chain = chain;
        this.rl = rl;
    }

    public double getChain() {
        return chain;
    }

    public double getRl() {
        return rl;
    }
}
