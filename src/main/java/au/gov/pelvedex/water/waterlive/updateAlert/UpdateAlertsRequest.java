/*
 * Sends one site watch to the remote alert service with the given method, once the device setup is
 * in order. An earlier failed bind is retried first; otherwise an earlier failed registration is
 * retried. In both of those cases the call returns without sending the watch. When neither has
 * failed, the watch becomes an Alert and is posted asynchronously through Retrofit, and the
 * outcome is only printed.
 */
package au.gov.pelvedex.water.waterlive.updateAlert;

import android.content.SharedPreferences;

import au.gov.pelvedex.water.waterlive.CustomSharedPreferences;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;
import au.gov.pelvedex.water.waterlive.initAlerts.model.Alert;
import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlertsResponse;
import au.gov.pelvedex.water.waterlive.notifyapi.BindDeviceRequest;
import au.gov.pelvedex.water.waterlive.registerDevice.RegisterDeviceRequest;
import au.gov.pelvedex.water.waterlive.updateAlert.model.UpdateAlert;

import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EBean
public class UpdateAlertsRequest {

    public static void updateAlertsRequest(SharedPreferences preferences, SiteWatch siteWatch, String method) {

        // If no identity is stored this is null, and it is passed on unchanged.
        String identity = preferences.getString(CustomSharedPreferences.IDENTITY, null);
        boolean bindingFailed = preferences.getBoolean(CustomSharedPreferences.BINDING_FAILED, false);
        boolean registerFailed = preferences.getBoolean(CustomSharedPreferences.REGISTER_FAILED, false);

        // Binding is checked before registration, so when both flags are set only the bind is
        // retried.
        if (bindingFailed) {
            String address = preferences.getString(CustomSharedPreferences.ADDRESS, null);
            BindDeviceRequest.bindDeviceRequest(address, identity, preferences);
            return;
        } else if (registerFailed) {
            RegisterDeviceRequest.registerDeviceRequest(identity, preferences);
            return;
        } else {
            Alert alert;
            // Any comparison other than GreaterThan, including null, is sent as "<".
            if (siteWatch.getComparasion() == SiteWatch.ComparasionType.GreaterThan) {
                alert = new Alert(siteWatch.getId(),
                        siteWatch.getVariableType().getVarFromId(),
                        siteWatch.getVariableType().getVarToId(),
                        siteWatch.getValue(),
                        ">",
                        siteWatch.getSite().getSiteId(),
                        siteWatch.getSite().getShortName());
            } else {
                alert = new Alert(siteWatch.getId(),
                        siteWatch.getVariableType().getVarFromId(),
                        siteWatch.getVariableType().getVarToId(),
                        siteWatch.getValue(),
                        "<",
                        siteWatch.getSite().getSiteId(),
                        siteWatch.getSite().getShortName());
            }
            System.out.println(alert);
            // method is passed through unchanged and tells the service what to do with this alert.
            UpdateAlert updateAlert = new UpdateAlert(identity, method, alert);

            Call<InitAlertsResponse> call = Update.updateAlert(updateAlert);

            // enqueue returns at once, and the callback runs later, so callers cannot see the
            // result.
            call.enqueue(new Callback<InitAlertsResponse>() {
                @Override
                public void onResponse(Call<InitAlertsResponse> call, Response<InitAlertsResponse> response) {
                    // Retrofit treats a 2xx status as successful. onFailure below covers the case
                    // where no response was received.
                    if (response.isSuccessful()) {
                        System.out.println("----------update alert response success");
                    } else {
                        System.out.println("----------update alert response failed");
                    }
                }

                @Override
                public void onFailure(Call<InitAlertsResponse> call, Throwable t) {
                    // On failure
                    System.out.println("----------update alert failed");
                }
            });
        }
    }
}
