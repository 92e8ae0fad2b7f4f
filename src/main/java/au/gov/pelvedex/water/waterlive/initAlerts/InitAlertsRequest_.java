/*
 * Subclass of InitAlertsRequest that only holds a Context. getInstance_ builds a new instance on
 * every call, and rebind replaces the context and reruns the empty init_.
 */
package au.gov.pelvedex.water.waterlive.initAlerts;

import android.content.Context;

public final class InitAlertsRequest_
        extends InitAlertsRequest
{

    private Context context_;

    private InitAlertsRequest_(Context context) {
        context_ = context;
        init_();
    }

    public static InitAlertsRequest_ getInstance_(Context context) {
        return new InitAlertsRequest_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
