/*
 * Holds a single public message string, read back through getMessage.
 */
package au.gov.pelvedex.water.waterlive.updateAlert.model;

public class UpdateAlertsResponse {
    public String message;

    public String getMessage() {
        return message;
    }
}
