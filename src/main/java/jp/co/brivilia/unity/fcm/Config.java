/*
 * Static flags shared by Log and LocalNotificationReceiver, set through NotificationPlugin.
 */
package jp.co.brivilia.unity.fcm;

class Config {
    static boolean enableLog;
    static boolean focus;
}
