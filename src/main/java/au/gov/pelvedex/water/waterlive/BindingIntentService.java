/*
 * Registers this device for push notifications, on the IntentService worker thread. It takes the
 * identity from the intent extra or from the stored preference, and it asks FirebaseInstanceId for
 * a token to use as the binding address. If both match the last stored pair, it reports success
 * without a request. Otherwise it clears the stored pair and posts a Binding through
 * TwilioFunctionsAPI. Every outcome that gets as far as a broadcast goes out locally on
 * MainActivity.BINDING_REGISTRATION with BINDING_SUCCEEDED and usually BINDING_RESPONSE, and a
 * successful request also stores the pair and calls RegisterDeviceRequest.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import au.gov.pelvedex.water.waterlive.notifyapi.TwilioFunctionsAPI;
import au.gov.pelvedex.water.waterlive.notifyapi.model.Binding;
import au.gov.pelvedex.water.waterlive.notifyapi.model.CreateBindingResponse;
import au.gov.pelvedex.water.waterlive.registerDevice.RegisterDeviceRequest;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;

import org.androidannotations.annotations.EBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EBean
public class BindingIntentService extends IntentService {

    private static final String TAG = "BindingIntentService";
    private static final String FCM_BINDING_TYPE = "fcm";

    /**
     * Default preferences that hold the last registered IDENTITY and ADDRESS and the
     * BINDING_FAILED flag; they are read here and written from the request callback.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Created fresh at the start of each onHandleIntent, so every request broadcasts its own
     * result intent.
     */
    private Intent bindingResultIntent;


    public BindingIntentService() {
        super("BindingIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int androidVersion = Build.VERSION.SDK_INT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        bindingResultIntent = new Intent(MainActivity.BINDING_REGISTRATION);
        String identity = intent.getStringExtra(CustomSharedPreferences.IDENTITY);
        // The cast throws ClassCastException if the "list" extra holds some other Serializable
        // type.
        ArrayList tags = (ArrayList) intent.getSerializableExtra("list");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String registeredIdentity = sharedPreferences.getString(CustomSharedPreferences.IDENTITY, null);
        String registeredAddress = sharedPreferences.getString(CustomSharedPreferences.ADDRESS, null);
        String address = null;

        // An identity passed in the intent wins over the stored one. When both are null the method
        // returns after a warning and sends no broadcast, so a listener waiting for the result
        // hears nothing.
        if (identity == null && registeredIdentity != null) {
            identity = registeredIdentity;
        }
        else if (identity == null) {
            Log.w(TAG,"No identity was provided.");
            return;
        }

        try {
            // This call blocks on the worker thread. On IOException the address stays null, the
            // match check below fails, and registration goes ahead with a null address.
            address = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The shortcut needs both values to match, for example the same identity and the same
        // token as last time. A new token with the same identity still re-registers.
        if (registeredIdentity != null && registeredIdentity.equals(identity)) {

            if (address != null && address.equals(registeredAddress)) {
                Log.i(TAG, "A new binding registration was not performed because" +
                        "the binding values are the same as the last registered binding.");
                bindingResultIntent.putExtra(MainActivity.BINDING_SUCCEEDED, true);
                bindingResultIntent.putExtra(MainActivity.BINDING_RESPONSE, "Binding already registered");

                LocalBroadcastManager.getInstance(this).sendBroadcast(bindingResultIntent);
                return;
            }
        }

        if (identity == null) {
            Log.i(TAG, "A new binding registration was not performed because the identity cannot be null.");
            bindingResultIntent.putExtra(MainActivity.BINDING_SUCCEEDED, false);
            bindingResultIntent.putExtra(MainActivity.BINDING_RESPONSE, "Binding identity was null");

            LocalBroadcastManager.getInstance(this).sendBroadcast(bindingResultIntent);
            return;
        }

        // The stored pair is removed before the request is sent, so if the request fails, the next
        // request cannot take the already-registered shortcut and will try again.
        sharedPreferences.edit().remove(CustomSharedPreferences.IDENTITY).apply();
        sharedPreferences.edit().remove(CustomSharedPreferences.ADDRESS).apply();

        Binding binding = new Binding(identity, address, FCM_BINDING_TYPE);

        registerBinding(binding);
    }



    /**
     * Sends the binding asynchronously. enqueue returns at once, so onHandleIntent finishes before
     * the result arrives, and each path ends with exactly one local broadcast.
     */
    private void registerBinding(Binding binding){
        // This request's own result intent, which a later request's onHandleIntent cannot replace.
        final Intent bindingResultIntent = this.bindingResultIntent;

        Log.i(TAG, "Binding with identity: " + binding.identity + " address: " + binding.Address);

        // When the base_url_string resource equals this literal, no network call is made and a
        // failure broadcast is sent instead.
        if("https://functions-host.example".equals(getString(R.string.base_url_string))) {
            Log.e(TAG, "Set the BASE_SERVER_URL in TwilioFunctionsAPI.java");
            bindingResultIntent.putExtra(MainActivity.BINDING_SUCCEEDED, false);
            bindingResultIntent.putExtra(MainActivity.BINDING_RESPONSE, "Set the BASE_SERVER_URL in TwilioFunctionsAPI.java");
            LocalBroadcastManager.getInstance(this).sendBroadcast(bindingResultIntent);
            return;
        }
        // A final copy so the anonymous callback can read the identity and address once the
        // response arrives.
        final Binding thisBinding = binding;

        TwilioFunctionsAPI.registerBinding(binding).enqueue(new Callback<CreateBindingResponse>() {
            @Override
            public void onResponse(Call<CreateBindingResponse> call, Response<CreateBindingResponse> response) {
                String bindingResponse;
                // Only a successful response stores the identity and address. That restores the
                // pair the shortcut in onHandleIntent compares against, and it clears
                // BINDING_FAILED.
                if (response.isSuccessful()) {

                    sharedPreferences.edit().putString(CustomSharedPreferences.IDENTITY, thisBinding.identity).apply();
                    sharedPreferences.edit().putString(CustomSharedPreferences.ADDRESS,thisBinding.Address).apply();
                    sharedPreferences.edit().putBoolean(CustomSharedPreferences.BINDING_FAILED, false).apply();
                    // On success no BINDING_RESPONSE extra is set, so receivers get only
                    // BINDING_SUCCEEDED=true.
                    bindingResultIntent.putExtra(MainActivity.BINDING_SUCCEEDED, true);
                    RegisterDeviceRequest.registerDeviceRequest(thisBinding.identity, sharedPreferences);
                } else {
                    // An HTTP error, for example a 500 response, yields "Binding failed 500 "
                    // followed by the status message.
                    bindingResponse = "Binding failed " + response.code() + " " +response.message();
                    Log.e(TAG, bindingResponse);
                    bindingResultIntent.putExtra(MainActivity.BINDING_SUCCEEDED, false);
                    bindingResultIntent.putExtra(MainActivity.BINDING_RESPONSE, bindingResponse);
                    sharedPreferences.edit().putBoolean(CustomSharedPreferences.BINDING_FAILED, true).apply();
                }

                LocalBroadcastManager.getInstance(BindingIntentService.this).
                        sendBroadcast(bindingResultIntent);
            }

            @Override
            public void onFailure(Call<CreateBindingResponse> call, Throwable t) {
                // A transport failure sets BINDING_FAILED, as an HTTP error response does.
                String bindingResponse = "Binding failed " + t.getMessage();
                Log.e(TAG, bindingResponse);
                sharedPreferences.edit().putBoolean(CustomSharedPreferences.BINDING_FAILED, true).apply();

                bindingResultIntent.putExtra(MainActivity.BINDING_SUCCEEDED, false);
                bindingResultIntent.putExtra(MainActivity.BINDING_RESPONSE, bindingResponse);
                LocalBroadcastManager.getInstance(BindingIntentService.this).sendBroadcast(bindingResultIntent);
            }
        });
    }
}
