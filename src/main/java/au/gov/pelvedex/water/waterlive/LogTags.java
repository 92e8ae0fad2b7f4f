/*
 * Tag strings used in Android Log calls, grouped by area of the app.
 */
package au.gov.pelvedex.water.waterlive;

public class LogTags {
    public static final String SERVICE = "SERVICE";
    public static String UI = "UI";
    public static String PLACES_AUTOCOMPLETE = "PLACES_AUTOCOMPLETE";
}
