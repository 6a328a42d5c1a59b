package jp.co.zenvanex.urlscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiveActivityTest {
    /**
     * Captured when the test instance is created, before any test replaces it.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /**
     * The preferences file named after the package is where the crash handler stores
     * "exStackTrace".
     */
    private static SharedPreferences packagePreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void aUrlLaunchStoresSchemeAndHostThenHandsOverToTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("game://event/open"));
        assertEquals(IntentReceiveActivity.class.getName(),
                context.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        IntentReceiveActivity activity = Robolectric.buildActivity(IntentReceiveActivity.class, view).setup().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomUncaughtExceptionHandler);
        assertEquals("game", activity.getPreferenceString(context, "androidUrlSchemeScheme"));
        assertEquals("event", activity.getPreferenceString(context, "androidUrlSchemeHost"));

        // The hand-over to the game runs from the main looper, so 10 ms of looper time is run
        // before the started activity is read.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity.deletePreferenceString(context, "androidUrlSchemeHost");
        // A deleted key reads back as the empty string.
        assertEquals("", activity.getPreferenceString(context, "androidUrlSchemeHost"));
    }

    @Test
    public void anUncaughtExceptionIsRecordedThenReachesThePreviousHandler() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Throwable[] received = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> received[0] = e);
        // Order matters: the recording handler is installed first, so it is the default already in
        // place when the custom handler is constructed.
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(context));

        RuntimeException crash = new RuntimeException("crash in the game");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join makes sure the handler has run before the assertions.
        thread.join();

        assertSame(crash, received[0]);
        // The stored trace begins in Throwable.toString form: class name, colon, message.
        assertTrue(packagePreferences(context).getString("exStackTrace", "")
                .startsWith("java.lang.RuntimeException: crash in the game"));
    }
}
