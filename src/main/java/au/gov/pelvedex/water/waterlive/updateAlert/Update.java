package au.gov.pelvedex.water.waterlive.updateAlert;

import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlertsResponse;
import au.gov.pelvedex.water.waterlive.notifyapi.TwilioFunctionsAPI;
import au.gov.pelvedex.water.waterlive.updateAlert.model.UpdateAlert;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class Update {

    interface UpdateService {

        @POST("/update-alert")
        Call<InitAlertsResponse> update(@Body UpdateAlert updateAlert);
    }

    private static UpdateService updateService = new Retrofit.Builder().baseUrl(TwilioFunctionsAPI.BASE_SERVER_URL)
            .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)))
            .build().create(UpdateService.class);


    public static Call<InitAlertsResponse> updateAlert(UpdateAlert updateAlert) {
        return updateService.update(updateAlert);
    }
}
