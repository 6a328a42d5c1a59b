/*
 * Schedules and cancels local notifications with AlarmManager. Scheduling builds a broadcast
 * Intent to LocalNotificationReceiver whose action is the package name plus the caller's tag. It
 * wraps that Intent in a PendingIntent keyed by notificationId, sets the alarm and records label
 * to id in LocalNotificationLabelHolder. Cancelling rebuilds an Intent with the same action and
 * request code so that the PendingIntent matches the registered one, then cancels it and drops the
 * record.
 */
package jp.co.brivilia.unity.fcm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Set;

/**
 * LocalNotification Scheduler
 * 指定した日時にLocalNotificationReceiverに対してIntentを発行
 */
class LocalNotificationScheduler {

    /**
     * Local Notificationの発火タイミングスケジューリング
     */
    static void scheduleLocalNotification(Activity activity, String title, String body, long timeMilli, String tag, int priority, int notificationId, String imagePath) {
        // generate a Broadcast Intent
        Intent intent = new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class);
        final String packageName = activity.getPackageName();
        // Example: package com.example.game with tag daily gives the label com.example.gamedaily,
        // which is used both as the intent action and as the stored preference key.
        final String label = packageName + tag;
        intent.setAction(label);
        // title(タイトル)、body(本文)、priority(優先順)、notificationId(通知ID)
        intent.putExtra("title", title);
        intent.putExtra("message", body);
        intent.putExtra("priority", priority);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("imagePath", imagePath);

        // Because a PendingIntent with equal action and request code is the same one, scheduling
        // the same tag and notificationId again replaces the earlier alarm and, via
        // FLAG_UPDATE_CURRENT, its extras.
        PendingIntent operation = NotificationUtility.createPendingIntentForBroadcast(activity, notificationId, intent);
        // register for intent, at specific time
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // On API 23 and up the alarm may fire during Doze; API 19 to 22 uses exact timing; older
        // versions fall back to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("setExactAndAllowWhileIdle  " + notificationId);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeMilli, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d("setExact");
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeMilli, operation);
        } else {
            Log.d("set");
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeMilli, operation);
        }
        // Recorded after the alarm is set; scheduling the same tag again overwrites the stored id
        // for that label.
        LocalNotificationLabelHolder.put(activity,label, notificationId);
    }

    /**
     * 登録済みLabelのNotificationをキャンセルする
     */
    private static void cancelNotification (AlarmManager alarmManager, Activity activity, String label){
        int notificationId = LocalNotificationLabelHolder.get(activity, label);
        // -1 is the missing-key default of LocalNotificationLabelHolder.get.
        if (notificationId == -1){
            Log.i("Label " + label + " is not registerd.");
            return;
        }
        // Intent作成（登録時と同じActionでないとPendingIntentが一致しない）
        Intent intent = new Intent(activity,LocalNotificationReceiver.class);
        intent.setAction(label);
        // Must use the request code stored at scheduling time, or the lookup yields a different
        // PendingIntent and the alarm stays set.
        PendingIntent pendingIntent = NotificationUtility.createPendingIntentForBroadcast(activity,notificationId,intent);
        // PendingIntentがあるなら解除する
        if(pendingIntent != null){
            // キャンセル処理
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        LocalNotificationLabelHolder.remove(activity, label);
    }

    /**
     * バックグラウンドで起動してあるLocalNotificationをLabelをキーにキャンセルする
     */
    static void cancelNotification(Activity activity, String tag) {
        final String packageName = activity.getPackageName();
        // Accepts either a bare tag or a full label that already starts with the package name, so
        // both forms map to the same stored key.
        String label = tag.startsWith(packageName) ? tag : packageName + tag;
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        cancelNotification(alarmManager, activity, label);
    }

    /**
     * 登録済みNotificationをすべてキャンセルする
     */
    static void cancelAllNotification(Activity activity) {
        Set<String> labels = LocalNotificationLabelHolder.getAllKeys(activity);
        if (labels == null) {
            Log.i("Local Notification is not registered.");
            return;
        }
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // Each label is cancelled on its own; a label whose lookup returns -1 is only logged.
        for( String label : labels ){
            cancelNotification(alarmManager, activity, label);
        }
    }
}
