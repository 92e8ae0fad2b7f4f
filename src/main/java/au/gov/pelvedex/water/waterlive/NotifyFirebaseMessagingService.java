/*
 * Turns each incoming Firebase Cloud Messaging data message into a system notification that opens
 * the overview for that message's site. onMessageReceived reads the title, body, site id and site
 * name from the message data and passes them to sendNotification. sendNotification builds the tap
 * intent, creates a high-importance channel on Android O and later, and posts the notification
 * under a fresh id.
 */
package au.gov.pelvedex.water.waterlive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import au.gov.pelvedex.water.waterlive.domain.Site;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotifyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "NotifyFCMService";
    /**
     * Keys read from the message's data map; a key that is absent gives null for that field.
     */
    private static final String NOTIFY_BODY_DATA_KEY = "twi_body";
    private static final String NOTIFY_TITLE_DATA_KEY = "twi_title";
    private static final String NOTIFY_SITE_ID_DATA_KEY = "siteid";
    private static final String NOTIFY_SITE_NAME_DATA_KEY = "sitename";

    /**
     * Shared by every message in the process and reset to 0 whenever the process starts, so the
     * first notification after a start gets id 1.
     */
    private static int id = 0;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map data = remoteMessage.getData();
        String title = (String)data.get(NOTIFY_TITLE_DATA_KEY);
        String message = (String)data.get(NOTIFY_BODY_DATA_KEY);
        String siteID = (String)data.get(NOTIFY_SITE_ID_DATA_KEY);
        String siteName =  (String)data.get(NOTIFY_SITE_NAME_DATA_KEY);
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Body: " + message);

        sendNotification(title, message, siteID, siteName);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM title received.
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, String siteID, String siteName ) {
        // The new id serves as both the request code and the notification id. Message 1 uses 1 and
        // message 2 uses 2, so each has its own notification and PendingIntent instead of
        // replacing the previous one.
        id++;
        // The Site is built from the name and id only, with an empty third value.
        Intent intent = new SiteOverviewActivity_.IntentBuilder_(this)
                .site(new Site(siteName, siteID, ""))
                .get();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_ONE_SHOT means this PendingIntent can be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.home_waterdrops_icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26. Creating a channel whose id already exists has
        // no further effect, so this can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("notify_channel",
                    "waterlive", NotificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setChannelId("notify_channel");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }
}
