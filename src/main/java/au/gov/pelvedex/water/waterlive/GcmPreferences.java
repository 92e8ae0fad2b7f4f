/*
 * Holds two shared string constants for other classes to reference by name.
 */
package au.gov.pelvedex.water.waterlive;

public class GcmPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
