/*
 * Sends every watched site threshold to the alerts backend, but only once device setup is
 * complete. Two SharedPreferences flags decide the path. A failed bind is retried first through
 * BindDeviceRequest, which on success goes on to RegisterDeviceRequest. A failed registration is
 * retried next. Only when neither flag is set are the watches flattened into Alert objects and
 * sent with the stored identity. A call that takes either retry path sends no alerts.
 */
package au.gov.pelvedex.water.waterlive.initAlerts;

import android.content.SharedPreferences;

import au.gov.pelvedex.water.waterlive.CustomSharedPreferences;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;
import au.gov.pelvedex.water.waterlive.domain.SiteWatchList;
import au.gov.pelvedex.water.waterlive.initAlerts.model.Alert;
import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlerts;
import au.gov.pelvedex.water.waterlive.initAlerts.model.InitAlertsResponse;
import au.gov.pelvedex.water.waterlive.notifyapi.BindDeviceRequest;
import au.gov.pelvedex.water.waterlive.registerDevice.RegisterDeviceRequest;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EBean
public class InitAlertsRequest {

    /**
     * siteList and each site's watch list must be non-null; an empty siteList still sends a
     * request carrying an empty alert list.
     */
    public static void initAlertsRequest(SharedPreferences sharedPreferences, List<SiteWatchList> siteList){
        String identity = sharedPreferences.getString(CustomSharedPreferences.IDENTITY, null);
        if(sharedPreferences.getBoolean(CustomSharedPreferences.BINDING_FAILED, false)){
            // The bind retry reuses the stored address and identity; BindDeviceRequest returns
            // without a request when that identity is null.
            BindDeviceRequest.bindDeviceRequest(sharedPreferences.getString(CustomSharedPreferences.ADDRESS, null), identity, sharedPreferences);
        } else if (sharedPreferences.getBoolean(CustomSharedPreferences.REGISTER_FAILED, false)){
            RegisterDeviceRequest.registerDeviceRequest(identity, sharedPreferences);
        } else {
            List<Alert> alerts = new ArrayList<>();
            // The nested loops flatten site and watch pairs. For example, two sites with three and
            // one watches give four alerts, each carrying its own site's id and short name.
            for (int i=0;i<siteList.size();i++){
                Site site = siteList.get(i).getSite();
                List<SiteWatch> watchList = siteList.get(i).getWatchList();
                for (int j=0; j<watchList.size(); j++){
                    SiteWatch siteWatch = watchList.get(j);
                    Alert tempAlert = new Alert(
                            siteWatch.getId(),
                            siteWatch.getVariableType().getVarFromId(),
                            siteWatch.getVariableType().getVarToId(),
                            siteWatch.getValue(),
                            siteWatch.getComparasion() == SiteWatch.ComparasionType.GreaterThan ? ">":"<",
                            site.getSiteId(),
                            site.getShortName());
                    alerts.add(tempAlert);
                }
            }
            System.out.println(alerts);
            // The stored identity goes in unchanged as the device id, even when none was stored.
            InitAlerts tempInitAlert = new InitAlerts(identity, alerts);
            Call<InitAlertsResponse> call = Init.initAlerts(tempInitAlert);
            // This runs asynchronously, and the result is only printed; unlike the bind and
            // register paths, no preference flag is set on failure.
            call.enqueue(new Callback<InitAlertsResponse>() {
                @Override
                public void onResponse(Call<InitAlertsResponse> call, Response<InitAlertsResponse> response) {
                    if (response.isSuccessful()){
                        System.out.println("----------update alert response success");
                    }else{
                        System.out.println("----------update alert response failed");
                    }
                }

                @Override
                public void onFailure(Call<InitAlertsResponse> call, Throwable t) {
                    System.out.println("----------update alert failed");
                }
            });
        }
    }
}
