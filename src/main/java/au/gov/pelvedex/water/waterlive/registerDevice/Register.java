package au.gov.pelvedex.water.waterlive.registerDevice;

import au.gov.pelvedex.water.waterlive.notifyapi.TwilioFunctionsAPI;
import au.gov.pelvedex.water.waterlive.registerDevice.model.RegisterDevice;
import au.gov.pelvedex.water.waterlive.registerDevice.model.RegisterDeviceResponse;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class Register {

    interface RegisterService {

        @POST("/register-device")
        Call<RegisterDeviceResponse> register(@Body RegisterDevice registerDevice);
    }

    private static RegisterService registerService = new Retrofit.Builder().baseUrl(TwilioFunctionsAPI.BASE_SERVER_URL)
            .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)))
            .build().create(RegisterService.class);


    public static Call<RegisterDeviceResponse> registerDevice(RegisterDevice registerDevice) {
        return registerService.register(registerDevice);
    }
}
