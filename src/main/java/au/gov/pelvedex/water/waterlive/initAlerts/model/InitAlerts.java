/*
 * Request body pairing the device identity with the full list of alerts to set for it.
 */
package au.gov.pelvedex.water.waterlive.initAlerts.model;

import java.util.List;

public class InitAlerts {
    public final String deviceid;
    public final List<Alert> alerts;

    public InitAlerts(String deviceid, List<Alert> alerts) {
        this.deviceid = deviceid;
        this.alerts = alerts;
    }
}
