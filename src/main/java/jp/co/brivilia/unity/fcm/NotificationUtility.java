/*
 * Shared helpers that build PendingIntents and turn a params map into a posted notification.
 * putMetadataProperty reads icon, vibration and sound settings from manifest meta-data into static
 * fields, once per process after a successful read. It then puts smallIconId and largeIconBitmap
 * into params. setNotificationProperty builds a Notification.Builder from that map, and fire posts
 * it, creating a high-importance channel on Android 8 and later. The static fields set by the
 * first read shape every later notification.
 */
package jp.co.brivilia.unity.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification Utility
 * Notification.Builderの設定を行う
 */
public class NotificationUtility {

    /**
     * 通知タップ時に自アプリを起動するPendingIntent(PendingIntent.getActivity())を生成する
     *
     * @param notificationId 通知時に設定したIntegerのID
     * @return PendingIntent
     */
    public static PendingIntent createPendingIntentForNotification(Context context, int notificationId) {
        Context appContext = context.getApplicationContext();
        Intent baseIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        // Using notificationId as the request code gives each notification its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes one that already exists.
        return PendingIntent.getActivity(context, notificationId, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createPendingIntentForBroadcast(Context context, int notificationId, Intent intent) {
        // Request code and intent action together identify the PendingIntent, so the scheduler
        // passes the same pair to find it again when cancelling.
        return PendingIntent.getBroadcast(context,notificationId,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Set only after a successful manifest read, so a failed lookup is retried on the next call.
     */
    private static boolean mIsReadMetadata = false;
    private static boolean sSoundEnabled = true;
    private static boolean sVibrateEnabled = true;
    /**
     * 0 means not configured; both icon ids then fall back to the application icon.
     */
    private static int sCachedSmallIconId = 0;
    private static int sCachedLargeIconId = 0;
    /**
     * アプリケーションのマニフェストのmetaデータから通知情報を読み込む
     *
     * @param params 通知情報
     */
    public static void putMetadataProperty(Context context, HashMap<String, Object> params) {
        // Read metadata
        if (!mIsReadMetadata) {
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception e) {
                // Returns before touching params, leaving the sound and vibration flags at their
                // defaults and the read still pending.
                return;
            }

            // Each key is optional; an absent key keeps the default, and sound and vibration
            // default to on.
            if (applicationInfo.metaData.containsKey("jp.co.brivilia.unity.fcm.smallIcon")) {
                sCachedSmallIconId = applicationInfo.metaData.getInt("jp.co.brivilia.unity.fcm.smallIcon");
            }

            if (applicationInfo.metaData.containsKey("jp.co.brivilia.unity.fcm.largeIcon")) {
                sCachedLargeIconId = applicationInfo.metaData.getInt("jp.co.brivilia.unity.fcm.largeIcon");
            }

            if (applicationInfo.metaData.containsKey("jp.co.brivilia.unity.fcm.vibration")) {
                sVibrateEnabled = applicationInfo.metaData.getBoolean("jp.co.brivilia.unity.fcm.vibration");
            }

            if (applicationInfo.metaData.containsKey("jp.co.brivilia.unity.fcm.sound")) {
                sSoundEnabled = applicationInfo.metaData.getBoolean("jp.co.brivilia.unity.fcm.sound");
            }
            mIsReadMetadata = true;
        }

        // After the first fallback the cached id holds the app icon, so this check stops firing.
        if (sCachedSmallIconId == 0) {
            sCachedSmallIconId = context.getApplicationContext().getApplicationInfo().icon;
        }

        params.put("smallIconId", sCachedSmallIconId);

        if (sCachedLargeIconId == 0) {
            sCachedLargeIconId = context.getApplicationContext().getApplicationInfo().icon;
        }
        // Decoded on every call; LocalNotificationReceiver replaces it when imagePath decodes.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), sCachedLargeIconId);
        params.put("largeIconBitmap", largeIcon);
    }

    /**
     * 通知情報からNotification.Builderを設定する
     *
     * @param params 通知情報
     */
    protected static Notification.Builder setNotificationProperty(Context context, Map<String, Object> params) {
        // A missing title or body yields null content text.
        String title = params.containsKey("title") ? (String) params.get("title") : null;
        String message =  params.containsKey("body") ? (String) params.get("body") : null;
        int smallIcon = (Integer) params.get("smallIconId");
        Bitmap largeIcon = (Bitmap) params.get("largeIconBitmap");

        Notification.Builder builder = new Notification.Builder(context);
        // On Android 8 and later the channel's sound setting governs instead; fire handles that
        // case.
        if (!sSoundEnabled) {
            builder.setSound(null);
        }
        return builder.setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true);
    }

    public static void fire(Context context, Notification.Builder builder, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id and name are both notify. Once the channel exists, Android keeps its
            // first vibration and sound settings, so later metadata changes do not alter it.
            NotificationChannel channel = new NotificationChannel("notify", "notify", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(sVibrateEnabled);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (!sSoundEnabled) {
                channel.setSound(null, null);
            }

            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }

        // Posting with an id that is already shown replaces that notification.
        manager.notify(notificationId, builder.build());
    }
}
