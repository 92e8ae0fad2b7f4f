/*
 * String keys shared by the default SharedPreferences and intent extras, for identity, address and
 * failure flags.
 */
package au.gov.pelvedex.water.waterlive;

public class CustomSharedPreferences {
    public static final String IDENTITY = "IDENTITY";
    public static final String ADDRESS = "ADDRESS";
    public static final String BINDING_FAILED = "BINDING_FAILED";
    public static final String REGISTER_FAILED = "REGISTER_FAILED";


}
