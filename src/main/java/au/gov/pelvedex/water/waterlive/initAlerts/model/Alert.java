/*
 * One threshold watch as sent to the alerts backend: the watch id, the from and to variable ids,
 * the threshold value, a ">" or "<" operator, and the site id and name.
 */
package au.gov.pelvedex.water.waterlive.initAlerts.model;

public class Alert {
    public int alertid;
    public int from;
    public int to;
    public Double value;
    public String operator;
    public String siteid;
    public String sitename;

    public Alert(int alertid, int from, int to, double value, String operator, String siteid, String sitename) {
        this.alertid = alertid;
        this.from = from;
        this.to = to;
        this.value = value;
        this.operator = operator;
        this.siteid = siteid;
        this.sitename = sitename;
    }
}
