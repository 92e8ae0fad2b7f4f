/*
 * Lists the history periods with their display labels; findByLabel maps a label back to its
 * constant without regard to case.
 */
package au.gov.pelvedex.water.waterlive.domain;

public enum SiteHistoryTimeFrame {
    Current("Current"),
    Day("Day"),
    Week("Week"),
    Month("Month"),
    ThreeMonth("3 Month"),
    SixMonth("6 Month"),
    Year("Year");

    private String label;
    SiteHistoryTimeFrame(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Scans in declaration order, so "3 month" gives ThreeMonth; an unknown or null label returns
     * null.
     */
    public static SiteHistoryTimeFrame findByLabel(String label) {
        for(SiteHistoryTimeFrame t: values()) {
            if (t.getLabel().equalsIgnoreCase(label)) {
                return t;
            }
        }
        return null;
    }
}
