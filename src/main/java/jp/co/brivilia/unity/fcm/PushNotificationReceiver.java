/*
 * Turns incoming Firebase push messages into system notifications. onMessageReceived gathers the
 * message's notification title and body, or failing that its data pairs, into one map and adds
 * metadata through NotificationUtility. It then hands the map to notify, which builds the
 * notification, attaches a tap intent and posts it.
 */
package jp.co.brivilia.unity.fcm;

import android.app.Notification;
import android.app.PendingIntent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationReceiver extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // While Config.focus is true the message is dropped, and no notification is built.
        if (Config.focus) {
            Log.i("skip push notification. Application is foreground.");
            return;
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        HashMap<String, Object> map = new HashMap<>();
        // A notification payload takes priority, so data pairs are copied only when it is absent.
        // If neither is present, notify still runs with only the metadata in the map.
        if (notification != null) {
            putNotificationProperties(map, notification);
        } else if (remoteMessage.getData().size() > 0) {
            putDataObjectProperties(map, remoteMessage.getData());
        }
        NotificationUtility.putMetadataProperty(this, map);
        notify(map);
    }

    public void notify(HashMap<String, Object> map) {
        Notification.Builder builder = NotificationUtility.setNotificationProperty(this, map);
        PendingIntent pendingIntent = NotificationUtility.createPendingIntentForNotification(getApplicationContext(), 0);
        builder.setContentIntent(pendingIntent);
        NotificationUtility.fire(this, builder, 0);
    }

    protected void putNotificationProperties(HashMap<String, Object> map, RemoteMessage.Notification notification) {
        map.put("title", notification.getTitle());
        map.put("body", notification.getBody());
    }

    protected void putDataObjectProperties(HashMap<String, Object> map, Map<String,String> data) {
        for (String key : data.keySet()) {
            map.put(key, data.get(key));
        }
    }
}
