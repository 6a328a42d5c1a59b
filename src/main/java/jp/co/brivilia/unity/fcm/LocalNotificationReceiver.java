/*
 * Handles the broadcast fired by an alarm that LocalNotificationScheduler set, and turns its
 * extras into a posted notification. onReceive first drops the label entry, which is the intent
 * action, from LocalNotificationLabelHolder. It then fills params with icon defaults from the
 * manifest and overlays the intent extras. Finally it builds and posts the notification through
 * NotificationUtility. Nothing is shown while Config.focus is true.
 */
package jp.co.brivilia.unity.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Local Noitication Receiver
 * LocalNotificationSchedulerが発行したIntentを受け取って通知を表示する
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, Object> params = new HashMap<>();
        // The label is removed before validation, so an alarm dropped for missing extras or for
        // focus no longer counts as registered either.
        LocalNotificationLabelHolder.remove(context,intent.getAction());

        // Runs before the extras are copied, so that a bitmap decoded from imagePath overwrites
        // the default largeIconBitmap.
        NotificationUtility.putMetadataProperty(context, params);

        // Intentから通知表示に必要な情報を取得
        if(!getNotificationParameterFromIntent(params, intent)) {
            return;
        }

        // Checked after parsing, so missing-parameter errors are still logged while the app is
        // flagged as foreground.
        if (Config.focus) {
            Log.i("skip push notification. Application is foreground.");
            return;
        }

        // 通知を表示
        notify(context, params);
    }

    /**
     * Copies the extras into params. Title, message, priority and notificationId are required, and
     * -1 counts as missing for notificationId. imagePath is optional; a file that fails to decode
     * keeps the default large icon. Every missing value is logged before false is returned.
     */
    public boolean getNotificationParameterFromIntent(HashMap<String, Object> params, Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null) {
            return false;
        }
        String title = data.getString("title",null);
        String message = data.getString("message",null);
        int priority = data.getInt("priority", -1);
        int notificationId = data.getInt("notificationId",-1);
        String imagePath = data.getString("imagePath",null);

        boolean noError = true;
        if (title != null) {
            params.put("title", title);
        } else {
            Log.e("notification param: title is nothing!!!");
            noError = false;
        }
        if (message != null) {
            params.put("body", message);
        } else {
            Log.e("notification param: message is nothing!!!");
            noError = false;
        }

        // Checked with containsKey rather than against the -1 default, so an explicit priority of
        // -1 is still accepted.
        if (data.containsKey("priority")) {
            params.put("priority", priority);
        } else {
            Log.e("notification param: priority is nothing!!!");
            noError = false;
        }
        if (notificationId != -1) {
            params.put("notificationId", notificationId);
        } else {
            Log.e("notification param: notificationId is nothing!!!");
            noError = false;
        }
        if (imagePath != null) {
            Bitmap icon = BitmapFactory.decodeFile(imagePath);
            if (icon != null){
                params.put("largeIconBitmap",icon);
            }
        } else {
            Log.e("notification param: imagePath is nothing!!!");
        }
        return noError;
    }

    /**
     * 通知を表示する
     */
    public void notify(Context context, HashMap<String, Object> params) {
        Log.d("local noticfication fire!");
        // The key is present because onReceive calls notify only after
        // getNotificationParameterFromIntent returned true; a map without it would throw when
        // unboxed.
        int notificationId = (Integer) params.get("notificationId");

        // 通知の設定
        Notification.Builder builder = NotificationUtility.setNotificationProperty(context, params);
        // 通知バーをクリックすると、自アプリが表示される
        PendingIntent contentIntent = NotificationUtility.createPendingIntentForNotification(context, notificationId);
        // The same notificationId serves as the request code of the tap intent and as the id
        // posted to NotificationManager.
        builder.setContentIntent(contentIntent);

        // 通知を実行
        NotificationUtility.fire(context, builder, notificationId);
    }
}
