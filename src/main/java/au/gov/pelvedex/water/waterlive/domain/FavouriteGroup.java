package au.gov.pelvedex.water.waterlive.domain;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A named group of favourites. Groups travel as intent extras, so they and their favourites are
 * Serializable.
 */
@DatabaseTable
public class FavouriteGroup implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    /**
     * Only the seeded "Default Group" has this set.
     */
    @DatabaseField
    private boolean isDefault;

    @ForeignCollectionField(eager = true, orderColumnName = "sequence")
    private ForeignCollection<Favourite> favourites;

    public FavouriteGroup() {}

    public FavouriteGroup(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public ForeignCollection<Favourite> getFavourites() {
        return favourites;
    }
}
