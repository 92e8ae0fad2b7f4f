/*
 * Registers a device by POSTing a RegisterDevice body to the register-device endpoint;
 * registerDevice only builds the Call, and the request goes out when the caller executes or
 * enqueues it.
 */
package au.gov.pelvedex.water.waterlive.registerDevice;

import au.gov.pelvedex.water.waterlive.notifyapi.TwilioFunctionsAPI;
import au.gov.pelvedex.water.waterlive.registerDevice.model.RegisterDevice;
import au.gov.pelvedex.water.waterlive.registerDevice.model.RegisterDeviceResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class Register {

    interface RegisterService {

        /**
         * With a leading slash, Retrofit resolves this path against the base URL's host root, not
         * below any path the base URL has.
         */
        @POST("/register-device")
        Call<RegisterDeviceResponse> register(@Body RegisterDevice registerDevice);
    }

    private static RegisterService registerService = TwilioFunctionsAPI.RETROFIT.create(RegisterService.class);


    public static Call<RegisterDeviceResponse> registerDevice(RegisterDevice registerDevice) {
        return registerService.register(registerDevice);
    }
}
