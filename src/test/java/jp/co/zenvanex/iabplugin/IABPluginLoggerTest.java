/*
 * Checks that IABPluginLogger writes nothing while the shared debug flag, set through Companion,
 * is off, and that once it is on it writes one entry per method at the matching android.util.Log
 * level, in call order. It also checks that a null tag or text throws NullPointerException, with a
 * message ending in the name of the refused argument.
 */
package jp.co.zenvanex.iabplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IABPluginLoggerTest {
    private final IABPluginLogger logger = new IABPluginLogger();

    /**
     * One call per level, in the same order as the levels array below; the method names are used
     * as they stand.
     */
    private void logAtEveryLevel() {
        logger.verbose("IAB", "v");
        logger.debug("IAB", "d");
        logger.infomation("IAB", "i");
        logger.warn("IAB", "w");
        logger.error("IAB", "e");
    }

    @Test
    public void logsEachLevelOnlyWhileDebugIsOn() {
        IABPluginLogger.Companion.setDebug(false);
        logAtEveryLevel();
        assertTrue(ShadowLog.getLogsForTag("IAB").isEmpty());

        IABPluginLogger.Companion.setDebug(true);
        logAtEveryLevel();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IAB");
        int[] levels = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        assertEquals(levels.length, logs.size());
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], logs.get(i).type);
        }
    }

    @Test
    public void refusesANullTagOrText() {
        NullPointerException tag = assertThrows(NullPointerException.class, () -> logger.debug(null, "d"));
        // For debug the null argument is the tag; for error the null text is named "error".
        assertTrue(tag.getMessage().endsWith("tag"));
        NullPointerException text = assertThrows(NullPointerException.class, () -> logger.error("IAB", null));
        assertTrue(text.getMessage().endsWith("error"));
    }
}
