/*
 * Immutable pair of a device id and its registration result text, both fixed when the constructor
 * runs.
 */
package au.gov.pelvedex.water.waterlive.registerDevice.model;

public class RegisterDevice {
    // Used for storing only two values
    public final String deviceid;
    public final String registrationresult;

    public RegisterDevice(String deviceid, String registrationresult) {
        this.deviceid = deviceid;
        this.registrationresult = registrationresult;
    }
}
