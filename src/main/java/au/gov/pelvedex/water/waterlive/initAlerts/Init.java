/*
 * Sends an InitAlerts body by POST to the init-alerts endpoint; initAlerts only builds the
 * Retrofit Call, so nothing is sent until the caller executes or enqueues it.
 */
package au.gov.pelvedex.water.waterlive.initAlerts;

import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlerts;
import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlertsResponse;
import au.gov.pelvedex.water.waterlive.notifyapi.TwilioFunctionsAPI;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class Init {

    interface InitService {

        @POST("/init-alerts")
        Call<InitAlertsResponse> init(@Body InitAlerts initAlerts);
    }

    /**
     * Created once, when the class loads, from the shared RETROFIT instance.
     */
    private static InitService initService = TwilioFunctionsAPI.RETROFIT.create(InitService.class);


    public static Call<InitAlertsResponse> initAlerts(InitAlerts initAlerts) {
        return initService.init(initAlerts);
    }
}
