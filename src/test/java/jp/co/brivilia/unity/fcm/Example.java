package jp.co.brivilia.unity.fcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import jp.co.zenvanex.urlscheme.IntentReceiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: plays Unity's part with Robolectric as the Android host, and prints what the game
 * object receives and which notifications are posted. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        NotificationPlugin plugin = NotificationPlugin.getInstance(game, "NotificationReceiver");
        plugin.setEnableLog(true);
        plugin.initialize();

        long now = System.currentTimeMillis();
        plugin.scheduleLocalNotification("Stamina", "Your stamina is full.", now + 60000, "stamina", 1, 1, null);
        plugin.scheduleLocalNotification("Event", "The event starts.", now + 120000, "event", 1, 2, null);
        plugin.cancelLocalNotification("event");

        // The alarm goes off as Android would: its broadcast reaches LocalNotificationReceiver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // Firebase Messaging hands a push to the service that the manifest registers.
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "News");
        push.putString("gcm.n.body", "A new story is out.");
        Robolectric.setupService(PushNotificationReceiver.class).onMessageReceived(new RemoteMessage(push));

        // A URL of the game's scheme opens IntentReceiveActivity, which hands over to the game.
        IntentReceiveActivity url = Robolectric.buildActivity(IntentReceiveActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://event/open"))).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        System.out.println("URL scheme stored: " + url.getPreferenceString(game, "androidUrlSchemeScheme")
                + "://" + url.getPreferenceString(game, "androidUrlSchemeHost")
                + ", then started " + shadowOf(url).getNextStartedActivity().getComponent().getClassName());

        // The token answer comes from Firebase's own threads.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Game object received: " + item.msg);
        }
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification posted: " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
