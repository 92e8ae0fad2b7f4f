/*
 * Response body of the alert update, holding its message field.
 */
package au.gov.pelvedex.water.waterlive.initAlerts.model;

public class InitAlertsResponse {
    public String message;

    public String getMessage() {
        return message;
    }
}
