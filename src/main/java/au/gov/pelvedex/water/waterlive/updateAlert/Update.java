/*
 * Sends a changed alert by POSTing an UpdateAlert body to the update-alert endpoint; the reply is
 * read as the InitAlertsResponse type that the init-alerts call also uses.
 */
package au.gov.pelvedex.water.waterlive.updateAlert;

import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlertsResponse;
import au.gov.pelvedex.water.waterlive.notifyapi.TwilioFunctionsAPI;
import au.gov.pelvedex.water.waterlive.updateAlert.model.UpdateAlert;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class Update {

    interface UpdateService {

        @POST("/update-alert")
        Call<InitAlertsResponse> update(@Body UpdateAlert updateAlert);
    }

    /**
     * Created once, when Update is first used, from the shared RETROFIT instance.
     */
    private static UpdateService updateService = TwilioFunctionsAPI.RETROFIT.create(UpdateService.class);


    public static Call<InitAlertsResponse> updateAlert(UpdateAlert updateAlert) {
        return updateService.update(updateAlert);
    }
}
