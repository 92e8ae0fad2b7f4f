/*
 * Stores one favourite site as a row linked to its FavouriteGroup. The group reads its favourites
 * ordered by sequence, and setSequence and setGroup let a favourite be reordered or moved to
 * another group before it is saved again.
 */
package au.gov.pelvedex.water.waterlive.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Favourite implements Serializable {

    /**
     * Assigned by the database when the row is first created; 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String siteId;

    /**
     * Position within the group; lower sequences are listed first.
     */
    @DatabaseField
    private int sequence;

    /**
     * Saved as the group's id column; a FavouriteGroup itself is Serializable, so a favourite can
     * travel inside an intent too.
     */
    @DatabaseField(foreign = true)
    private FavouriteGroup group;

    /**
     * No-argument constructor for ORMLite to build rows it loads.
     */
    public Favourite() {}

    public Favourite(String name, String siteId, int sequence, FavouriteGroup group) {
        this.name = name;
        this.siteId = siteId;
        this.sequence = sequence;
        this.group = group;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSiteId() {
        return siteId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setGroup(FavouriteGroup group) {
        this.group = group;
    }
}
