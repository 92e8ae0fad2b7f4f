/*
 * Holds a basin number string and a display name, both set once in the constructor and exposed
 * without setters.
 */
package au.gov.pelvedex.water.waterlive.domain;

public class RiverBasin {
    private String basinNumber;
    private String name;

    public RiverBasin(String number, String name){
        this.basinNumber = number;
        this.name = name;
    }

    public String getBasinNumber() {
        return basinNumber;
    }

    public String getName() {
        return name;
    }
}
