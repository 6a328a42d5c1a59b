/*
 * Sends a tag and message to the matching android.util.Log level, but only while the static
 * isDebug flag is true. The flag belongs to the outer class and is changed through the Companion
 * singleton, so one setDebug call switches logging for every instance at once.
 */
package jp.co.zenvanex.iabplugin;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IABPluginLogger {
    public static final Companion Companion = new Companion(null);
    /**
     * Defaults to false, so nothing is logged until Companion.setDebug(true) is called.
     */
    private static boolean isDebug;

    public static final class Companion {
        private Companion() {
        }

        // Synthetic constructor; the marker argument is ignored.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isDebug() {
            return IABPluginLogger.isDebug;
        }

        public final void setDebug(boolean debug) {
            IABPluginLogger.isDebug = debug;
        }
    }

    public final void verbose(String tag, String verbose) {
        // The null checks run before the flag test, so a null tag or message throws even when
        // logging is off.
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(verbose, "verbose");
        if (isDebug) {
            Log.v(tag, verbose);
        }
    }

    public final void debug(String tag, String debug) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(debug, "debug");
        if (isDebug) {
            Log.d(tag, debug);
        }
    }

    public final void infomation(String tag, String info) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(info, "info");
        if (isDebug) {
            Log.i(tag, info);
        }
    }

    public final void warn(String tag, String warn) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(warn, "warn");
        if (isDebug) {
            Log.w(tag, warn);
        }
    }

    public final void error(String tag, String error) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(error, "error");
        if (isDebug) {
            // Errors are dropped when the flag is off, the same as every other level.
            Log.e(tag, error);
        }
    }
}
