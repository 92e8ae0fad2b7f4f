/*
 * Each getInstance_ call makes a new instance holding the given context, and rebind swaps in
 * another context; init_ has nothing to set up.
 */
package au.gov.pelvedex.water.waterlive.updateAlert;

import android.content.Context;

public final class UpdateAlertsRequest_
    extends UpdateAlertsRequest
{

    private Context context_;

    private UpdateAlertsRequest_(Context context) {
        context_ = context;
        init_();
    }

    public static UpdateAlertsRequest_ getInstance_(Context context) {
        return new UpdateAlertsRequest_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
