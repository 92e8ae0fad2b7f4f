package au.gov.pelvedex.water.waterlive.initAlerts;

import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlerts;
import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlertsResponse;
import au.gov.pelvedex.water.waterlive.notifyapi.TwilioFunctionsAPI;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class Init {

    interface InitService {

        @POST("/init-alerts")
        Call<InitAlertsResponse> init(@Body InitAlerts initAlerts);
    }

    private static InitService initService = new Retrofit.Builder().baseUrl(TwilioFunctionsAPI.BASE_SERVER_URL)
            .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)))
            .build().create(InitService.class);


    public static Call<InitAlertsResponse> updateAlert(InitAlerts initAlerts) {
        return initService.init(initAlerts);
    }
}
