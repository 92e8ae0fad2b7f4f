/*
 * Immutable holder pairing a device id and a method string with an Alert; all three fields are
 * final and set only by the constructor.
 */
package au.gov.pelvedex.water.waterlive.updateAlert.model;

import au.gov.pelvedex.water.waterlive.initAlerts.model.Alert;

public class UpdateAlert {
    public final String deviceid;
    public final String method;
    public final Alert watchItem;

    public UpdateAlert(String deviceId, String method, Alert watchItem) {
        this.deviceid = deviceId;
        this.method = method;
        this.watchItem = watchItem;
    }
}
