/*
 * Tests the notification plug-in under Robolectric: Firebase start-up, scheduling and cancelling
 * local notifications through AlarmManager, the receiver that posts a notification when an alarm
 * fires, push messages given to PushNotificationReceiver, and the focus and logging flags. setUp
 * resets the process-wide state (the plug-in singleton, the static Config flags and the
 * FirebaseApp instances) and then builds a fresh activity and plug-in, so no test sees another's
 * alarms, flags or apps. The helpers schedule an alarm, fire it and drain the main looper so the
 * broadcast is delivered, and build a RemoteMessage from key/value pairs. Each assertion reads
 * what the plug-in left behind: the shadows of AlarmManager, NotificationManager and
 * PendingIntent, the label store and the log.
 */
package jp.co.brivilia.unity.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import jp.co.zenvanex.princessconnect.resourcelibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPluginTest {
    private Activity activity;
    private NotificationPlugin plugin;
    private String packageName;
    /**
     * Shadow of the system alarm manager, used to read, peek at and fire the alarms the plug-in
     * sets.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The plug-in, its flags and FirebaseApp live for the process; each test starts afresh.
        Field instance = NotificationPlugin.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Nulling the field makes getInstance below build a new plug-in bound to this test's
        // activity instead of returning one built for an earlier activity.
        instance.set(null, null);
        Config.focus = false;
        Config.enableLog = false;
        // Drops every FirebaseApp, so each initialize test starts with no default app.
        FirebaseApp.clearInstancesForTest();

        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        plugin = NotificationPlugin.getInstance(activity, "Obj");
        packageName = activity.getPackageName();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Title and body are built from the tag, so "daily" gives "Title daily" and "Body daily", and
     * the trigger time is 1000 ms per id, so id 3 fires at 3000.
     */
    private void schedule(String tag, int notificationId, String imagePath) {
        // PRIORITY_LOW is -1, a priority that is given and not missing.
        plugin.scheduleLocalNotification("Title " + tag, "Body " + tag, 1000L * notificationId, tag,
                Notification.PRIORITY_LOW, notificationId, imagePath);
    }

    /**
     * fireAlarm only sends the alarm's broadcast; idling the main looper delivers it to the
     * receiver, so the notification exists before the caller asserts.
     */
    private void fireNextAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arguments alternate key, value: push("title", "Push", "body", "Body") gives a bundle with
     * two entries. An odd count throws when the last key has no value.
     */
    private RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * The options must equal the manifest's meta-data, and a second initialize must neither add an
     * app nor skip its log line.
     */
    @Test
    public void initializeCreatesTheDefaultAppFromTheManifestAndASecondCallFindsIt() {
        plugin.setEnableLog(true);
        plugin.initialize();

        FirebaseOptions options = FirebaseApp.getInstance().getOptions();
        assertEquals("1:100000000001:android:0000000000000001", options.getApplicationId());
        assertEquals("example-api-key", options.getApiKey());
        assertEquals("example-project", options.getProjectId());
        assertEquals("100000000001", options.getGcmSenderId());

        plugin.initialize();
        assertEquals(1, FirebaseApp.getApps(activity).size());
        assertTrue(logged(Log.TAG, "FirebaseApp is already initialized."));
    }

    @Test
    public void initializeWithoutTheAppIdCreatesNoAppAndRequestsNoToken() {
        // Removes the app id from the package info the plug-in reads, so initialize finds no id.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(packageName)
                .applicationInfo.metaData.remove("jp.co.brivilia.unity.fcm.google_app_id");

        plugin.initialize();
        assertTrue(FirebaseApp.getApps(activity).isEmpty());
    }

    @Test
    public void theTokenResultReachesTheGameObject() throws Exception {
        plugin.initialize();
        // Polls at most 200 times with 50 ms sleeps, about ten seconds, and idles the main looper
        // each time so a callback posted there can run. It stops at the first line logged under
        // the Unity tag.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No machine here has Google Play services.
        assertEquals("Obj.OnFailureGetToken(java.io.IOException: MISSING_INSTANCEID_SERVICE)",
                ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
    }

    @Test
    public void scheduleSetsAnExactWakeupAlarmAndStoresTheLabel() {
        // Arguments are title, body, trigger time, tag, priority, notification id and image path.
        plugin.scheduleLocalNotification("Title", "Body", 123456L, "daily", 2, 7, "/image.png");

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(123456L, alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // From target SDK 31 a PendingIntent must say whether it is mutable.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The intent's action is the package name followed by the tag, so tag "daily" gives
        // packageName + "daily".
        assertEquals(packageName + "daily", intent.getAction());
        assertEquals("Title", intent.getStringExtra("title"));
        assertEquals("Body", intent.getStringExtra("message"));
        assertEquals(2, intent.getIntExtra("priority", -1));
        assertEquals(7, intent.getIntExtra("notificationId", -1));
        assertEquals("/image.png", intent.getStringExtra("imagePath"));
        // The label store maps that action to notification id 7.
        assertEquals(7, LocalNotificationLabelHolder.get(activity, packageName + "daily"));
    }

    @Test
    public void aFiredAlarmPostsTheNotificationThatOpensTheGame() throws Exception {
        // A 3×5 PNG is written to the cache so the large icon can be decoded from a file, and a
        // height of 5 shows that the file was read, not a default image.
        File image = new File(activity.getCacheDir(), "large.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        schedule("daily", 7, image.getPath());
        fireNextAlarm();

        // Id 7 is the notification id passed to schedule.
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Title daily", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body daily", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        assertEquals(5, notification.getLargeIcon().getBitmap().getHeight());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // Once the notification is posted, its label is gone and get returns -1.
        assertEquals(-1, LocalNotificationLabelHolder.get(activity, packageName + "daily"));
    }

    @Test
    public void anAlarmIntentWithoutTitleOrNotificationIdPostsNothing() {
        // Each intent lacks one required extra: the first has no title, the second no
        // notificationId.
        Intent noTitle = new Intent(activity, LocalNotificationReceiver.class)
                .putExtra("message", "Body").putExtra("priority", 1).putExtra("notificationId", 3);
        Intent noId = new Intent(activity, LocalNotificationReceiver.class)
                .putExtra("title", "Title").putExtra("message", "Body").putExtra("priority", 1);
        // Explicit intents reach the receiver directly, without an alarm.
        activity.sendBroadcast(noTitle);
        activity.sendBroadcast(noId);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelByTagOrLabelRemovesAlarmAndLabelAndIgnoresAnUnknownLabel() {
        schedule("a", 1, null);
        schedule("b", 2, null);
        schedule("c", 3, null);

        // Cancelling accepts a bare tag ("a") or a full action (packageName + "b"), and an unknown
        // label leaves the rest as they are.
        plugin.cancelLocalNotification("a");
        plugin.cancelLocalNotification(packageName + "b");
        plugin.cancelLocalNotification("unknown");

        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(packageName + "c", shadowOf(left.get(0).operation).getSavedIntent().getAction());
        assertEquals(-1, LocalNotificationLabelHolder.get(activity, packageName + "a"));
        assertEquals(-1, LocalNotificationLabelHolder.get(activity, packageName + "b"));
        assertEquals(3, LocalNotificationLabelHolder.get(activity, packageName + "c"));
    }

    @Test
    public void cancelAllRemovesEveryAlarmAndLabel() {
        // Cancelling all with nothing scheduled must not fail.
        plugin.cancelAllLocalNotification();
        schedule("a", 1, null);
        schedule("b", 2, null);

        plugin.cancelAllLocalNotification();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Once every label is removed, getAllKeys returns null, not an empty set.
        assertNull(LocalNotificationLabelHolder.getAllKeys(activity));
    }

    @Test
    public void focusDropsLocalAndPushNotificationsUntilItIsCleared() {
        PushNotificationReceiver service = Robolectric.setupService(PushNotificationReceiver.class);
        // focus is static, so it affects the receiver and the service without a plug-in instance.
        NotificationPlugin.focus(true);
        schedule("a", 1, null);
        fireNextAlarm();
        service.onMessageReceived(push("title", "Push", "body", "Body"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        NotificationPlugin.focus(false);
        // The first alarm was fired, so scheduling tag "a" again creates a new alarm.
        schedule("a", 1, null);
        fireNextAlarm();
        service.onMessageReceived(push("title", "Push", "body", "Body"));
        // The local notification uses its id 1; the push is posted with id 0.
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertNotNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void logsUnderTheTagOnlyWhenEnabled() {
        // Cancelling logs something, so with logging on it produces lines under Log.TAG and with
        // logging off it produces none.
        plugin.setEnableLog(false);
        plugin.cancelLocalNotification("a");
        assertTrue(ShadowLog.getLogsForTag(Log.TAG).isEmpty());

        plugin.setEnableLog(true);
        plugin.cancelLocalNotification("a");
        assertFalse(ShadowLog.getLogsForTag(Log.TAG).isEmpty());
    }

    @Test
    public void aPushPostsFromItsNotificationPayloadElseFromItsData() {
        PushNotificationReceiver service = Robolectric.setupService(PushNotificationReceiver.class);

        // The gcm.n.* keys make up the message's notification part; its title "News" wins over the
        // data key "title".
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "News", "gcm.n.body", "Out now", "title", "Data"));
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Out now", notification.extras.getString(Notification.EXTRA_TEXT));

        // With no gcm.n.* keys the service falls back to the data keys title and body, and id 0
        // replaces the first notification.
        service.onMessageReceived(push("title", "Data title", "body", "Data body"));
        notification = shadowOf(notifications).getNotification(0);
        assertEquals("Data title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Data body", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Returns true on the first log line under the tag whose text equals the message exactly.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
