/*
 * Crash hook that saves the stack trace of an uncaught exception into the app's package-named
 * SharedPreferences under exStackTrace. It then hands the exception to the handler that was the
 * default when this one was constructed. IntentReceiveActivity installs it.
 */
package jp.co.zenvanex.urlscheme;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private Context mContext;

    public CustomUncaughtExceptionHandler(Context context) {
        mContext = context;
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString("exStackTrace3", "rrrrrrrrrxrrrrrrr").commit();

        // Captured before setDefaultUncaughtExceptionHandler replaces it, so construction must
        // come before installation, as in IntentReceiveActivity.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();

        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString("exStackTrace2", "dddddddddddddddddd");
        // commit writes synchronously, so the trace reaches disk before the chained handler runs.
        prefs.edit().putString("exStackTrace", stackTrace).commit();

        mDefaultUncaughtExceptionHandler.uncaughtException(thread, e);
    }
}
