package au.gov.pelvedex.water.waterlive;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Restarts the binding service whenever Firebase issues a new instance token.
 */
public class NotifyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "NotifyFbIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }
    /**
     * Restarts the binding service so the new token gets registered.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // No IDENTITY or token extra is added; the service receives an intent without extras.
        Intent service = new Intent(this, BindingIntentService.class);
        startService(service);
    }
}
