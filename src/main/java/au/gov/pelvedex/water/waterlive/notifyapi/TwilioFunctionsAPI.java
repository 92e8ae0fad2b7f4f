package au.gov.pelvedex.water.waterlive.notifyapi;

import au.gov.pelvedex.water.waterlive.notifyapi.model.Binding;
import au.gov.pelvedex.water.waterlive.notifyapi.model.CreateBindingResponse;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class TwilioFunctionsAPI {

    // Setting waterlive.functions; also the base of the alerts backend.
    public static final String BASE_SERVER_URL = System.getProperty("waterlive.functions", "https://functions.example");


    interface FunctionsService {

        /**
         * The leading "/" makes this path resolve from the host root of BASE_SERVER_URL.
         */
        @POST("/register-binding-prod")
        Call<CreateBindingResponse> register(@Body Binding binding);
    }

    /**
     * Built once when the class loads and shared by every call, here and in the alert requests;
     * NON_NULL leaves null fields out of the JSON body.
     */
    public static final Retrofit RETROFIT = new Retrofit.Builder().baseUrl(BASE_SERVER_URL)
            .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL)))
            .build();

    private static FunctionsService functionsService = RETROFIT.create(FunctionsService.class);


    public static Call<CreateBindingResponse> registerBinding(Binding binding) {
        return functionsService.register(binding);
    }
}
