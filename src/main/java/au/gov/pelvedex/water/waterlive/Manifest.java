/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package au.gov.pelvedex.water.waterlive;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "au.gov.pelvedex.water.waterlive.permission.MAPS_RECEIVE";
    }
}
