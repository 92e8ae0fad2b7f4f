/*
 * Registers an identity with the device registration backend and records the outcome in the
 * REGISTER_FAILED preference. It is called after a successful bind, and by InitAlertsRequest when
 * a previous registration failed.
 */
package au.gov.pelvedex.water.waterlive.registerDevice;

import android.content.SharedPreferences;

import au.gov.pelvedex.water.waterlive.CustomSharedPreferences;
import au.gov.pelvedex.water.waterlive.registerDevice.model.RegisterDevice;
import au.gov.pelvedex.water.waterlive.registerDevice.model.RegisterDeviceResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterDeviceRequest {

    /**
     * Sends the identity with the constant "Success". REGISTER_FAILED follows the HTTP result so
     * initAlertsRequest retries registration next time; a network failure sets it too.
     */
    public static void registerDeviceRequest(String identity, SharedPreferences sharedPreferences){
        RegisterDevice tempRegisterDevice = new RegisterDevice(identity, "Success");
        Call<RegisterDeviceResponse> call = Register.registerDevice(tempRegisterDevice);
        // The callbacks run after this method returns, so callers still see the old
        // REGISTER_FAILED value until the response or the failure arrives.
        call.enqueue(new Callback<RegisterDeviceResponse>() {
            @Override
            public void onResponse(Call<RegisterDeviceResponse> call, Response<RegisterDeviceResponse> response) {
                if(response.isSuccessful()){
                    sharedPreferences.edit().putBoolean(CustomSharedPreferences.REGISTER_FAILED, false).apply();
                }else{
                    sharedPreferences.edit().putBoolean(CustomSharedPreferences.REGISTER_FAILED, true).apply();
                }
            }

            @Override
            public void onFailure(Call<RegisterDeviceResponse> call, Throwable t) {
                sharedPreferences.edit().putBoolean(CustomSharedPreferences.REGISTER_FAILED, true).apply();
            }
        });
    }
}
