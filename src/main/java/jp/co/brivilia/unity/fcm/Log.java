/*
 * Thin wrapper over android.util.Log that tags every message NotificationPlugin and emits it only
 * while Config.enableLog is true. NotificationPlugin.setEnableLog controls that flag. Each level
 * has a plain overload and a Throwable overload.
 */
package jp.co.brivilia.unity.fcm;

class Log {
    /**
     * Shared tag for every level, for filtering logcat.
     */
    public static final String TAG = "NotificationPlugin";

    /**
     * toString is reached only when logging is enabled, so a null message throws
     * NullPointerException only in that case.
     */
    public static void d(Object str){
        if(Config.enableLog)
            android.util.Log.d(TAG, str.toString());
    }
    public static void d(Object str, Throwable e){
        if(Config.enableLog)
            android.util.Log.d(TAG, str.toString(), e);
    }

    public static void v(Object str){
        if(Config.enableLog)
            android.util.Log.v(TAG, str.toString());
    }
    public static void v(Object str, Throwable e){
        if(Config.enableLog)
            android.util.Log.v(TAG, str.toString(), e);
    }

    public static void i(Object str){
        if(Config.enableLog)
            android.util.Log.i(TAG, str.toString());
    }
    public static void i(Object str, Throwable e){
        if(Config.enableLog)
            android.util.Log.i(TAG, str.toString(), e);
    }

    public static void w(Object str){
        if(Config.enableLog)
            android.util.Log.w(TAG, str.toString());
    }
    public static void w(Object str, Throwable e){
        if(Config.enableLog)
            android.util.Log.w(TAG, str.toString(), e);
    }

    public static void e(Object str){
        if(Config.enableLog)
            android.util.Log.e(TAG, str.toString());
    }
    public static void e(Object str, Throwable e){
        if(Config.enableLog)
            android.util.Log.e(TAG, str.toString(), e);
    }
}
