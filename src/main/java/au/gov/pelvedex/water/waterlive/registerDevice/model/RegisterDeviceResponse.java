/*
 * Mutable holder for one message string, read through getMessage.
 */
package au.gov.pelvedex.water.waterlive.registerDevice.model;

public class RegisterDeviceResponse {
    public String message;

    public String getMessage() {
        return message;
    }
}
