/*
 * Persists a user alert on one site and variable, made of a threshold value and a direction.
 * isTriggered checks instantaneous readings against the threshold and skips readings whose update
 * time is late. isLastUpdateTimeLate reports whether any matching reading is late. Equality and
 * hashing use only the generated id.
 */
package au.gov.pelvedex.water.waterlive.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable
public class SiteWatch implements Serializable {

    public enum ComparasionType {
        GreaterThan,
        LessThan
    }

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true)
    private Site site;

    @DatabaseField
    private ComparasionType comparasion;

    @DatabaseField
    private double value;

    @DatabaseField
    private SiteVariableType variableType;

    /**
     * A copy of the variable type's priority kept in its own column; the constructor and
     * setVariableType both refresh it.
     */
    @DatabaseField
    private int variablePriority;

    public SiteWatch(){}

    public SiteWatch(Site site, ComparasionType comparasion, double value, SiteVariableType varType) {
        this.site = site;
        this.comparasion = comparasion;
        this.value = value;
        this.variableType = varType;
        this.variablePriority = varType.getPriority();
    }

    public int getId() {
        return id;
    }

    public Site getSite() {
        return site;
    }

    public ComparasionType getComparasion() {
        return comparasion;
    }

    public void setComparasion(ComparasionType comparasion) {
        this.comparasion = comparasion;
    }

    public SiteVariableType getVariableType() {
        return variableType;
    }

    public void setVariableType(SiteVariableType type) {
        this.variableType = type;
        this.variablePriority = type.getPriority();
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * WaterLevel with GreaterThan and 2.5 gives "Water Level > 2.5m"; the value goes through
     * Double.toString, so 2 shows as "2.0".
     */
    public String getLabel() {
        return variableType.getName() +
                (comparasion == ComparasionType.GreaterThan ? " > ":  " < ") +
                Double.toString(value) + variableType.getUnit();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SiteWatch siteWatch = (SiteWatch) o;

        if (id != siteWatch.id) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Returns true as soon as any reading triggers; an empty list gives false.
     */
    public boolean isTriggered(List<InstantaneousValue> values) {
        for(InstantaneousValue v: values) {
            if (isTriggered(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A reading triggers only with the same site id and variable type, when it is not late, and
     * under a strict comparison: with GreaterThan 2.5, a reading of 2.5 does not trigger but 2.6
     * does.
     */
    public boolean isTriggered(InstantaneousValue val) {

        return val.getSiteId().equals(site.getSiteId()) &&
                val.getType().equals(variableType) && !val.isLastUpdateTimeLate() &&
                (
                        (comparasion == ComparasionType.GreaterThan && val.getValue() > value) ||
                                (comparasion == ComparasionType.LessThan && val.getValue() < value)
                );
    }

    /**
     * Only readings for this watch's site and variable count; if none match, the result is false.
     */
    public boolean isLastUpdateTimeLate(List<InstantaneousValue> values) {
        for(InstantaneousValue v: values) {
            if (v.getSiteId().equals(site.getSiteId()) && v.getType().equals(variableType)) {
                if (v.isLastUpdateTimeLate()) {
                    return true;
                }
            }
        }
        return false;
    }
}
