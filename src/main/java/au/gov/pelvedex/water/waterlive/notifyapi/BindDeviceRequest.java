/*
 * Binds this device's notification address to an identity with the functions backend, then
 * registers the device. The identity and address stored in SharedPreferences record the last
 * successful bind. A new bind runs only when the requested pair differs from that record. The
 * stored pair is cleared before the bind starts, and registerBinding writes it back only on
 * success before calling RegisterDeviceRequest. A failed bind sets BINDING_FAILED, which
 * InitAlertsRequest checks to retry.
 */
package au.gov.pelvedex.water.waterlive.notifyapi;

import android.content.SharedPreferences;

import au.gov.pelvedex.water.waterlive.CustomSharedPreferences;
import au.gov.pelvedex.water.waterlive.notifyapi.model.Binding;
import au.gov.pelvedex.water.waterlive.notifyapi.model.CreateBindingResponse;
import au.gov.pelvedex.water.waterlive.registerDevice.RegisterDeviceRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindDeviceRequest {

    public static void bindDeviceRequest(String address, String tempidentity, SharedPreferences sharedPreferences){
        String existingIdentity = sharedPreferences.getString(CustomSharedPreferences.IDENTITY, null);
        String existingAddress = sharedPreferences.getString(CustomSharedPreferences.ADDRESS, null);

        // A passed identity wins over the stored one; with neither, nothing is sent and no flag
        // changes.
        String newIdentity;
        if (tempidentity != null){
            newIdentity = tempidentity;
        }else if (existingIdentity != null){
            newIdentity = existingIdentity;
        }else {
            return;
        }

        // address must be non-null. When both identity and address match the stored pair, the
        // device counts as already bound and no request is made.
        boolean existingIdentityValid = newIdentity.equals(existingIdentity) && address.equals(existingAddress);
        if (!existingIdentityValid) {
            // Clearing before the request means a stored pair exists only after a bind that
            // succeeded.
            sharedPreferences.edit().remove(CustomSharedPreferences.IDENTITY).apply();
            sharedPreferences.edit().remove(CustomSharedPreferences.ADDRESS).apply();
            System.out.println("----------------new identity"+newIdentity);
            // The binding type is always "fcm".
            registerBinding(new Binding(newIdentity, address, "fcm"), sharedPreferences);
        }
    }

    /**
     * On success stores the pair, clears BINDING_FAILED, then registers; an HTTP error or a
     * network failure sets BINDING_FAILED so the next initAlertsRequest retries the bind.
     */
    private static void registerBinding(final Binding binding, final SharedPreferences sharedPreferences) {
        Call<CreateBindingResponse> call = TwilioFunctionsAPI.registerBinding(binding);
        call.enqueue(new Callback<CreateBindingResponse>() {
            @Override
            public void onResponse(Call<CreateBindingResponse> call, Response<CreateBindingResponse> response) {
                if (response.isSuccessful()) {
                    // Binding successfully, save identity for future use.
                    sharedPreferences.edit().putString(CustomSharedPreferences.IDENTITY, binding.identity).apply();
                    sharedPreferences.edit().putString(CustomSharedPreferences.ADDRESS, binding.Address).apply();
                    sharedPreferences.edit().putBoolean(CustomSharedPreferences.BINDING_FAILED, false).apply();

                    // call register device
                    RegisterDeviceRequest.registerDeviceRequest(binding.identity, sharedPreferences);
                } else {
                    String message = "Binding failed " + response.code() + " " + response.message();
                    sharedPreferences.edit().putBoolean(CustomSharedPreferences.BINDING_FAILED, true).apply();
                }
            }

            @Override
            public void onFailure(Call<CreateBindingResponse> call, Throwable t) {
                sharedPreferences.edit().putBoolean(CustomSharedPreferences.BINDING_FAILED, true).apply();
            }
        });
    }
}
