/*
 * Persists a map from notification label to notification id in a private SharedPreferences file,
 * so that a scheduled alarm can be found and cancelled later. LocalNotificationScheduler writes an
 * entry when it schedules. LocalNotificationReceiver and the cancel paths delete entries.
 * getAllKeys feeds cancel-all.
 */
package jp.co.brivilia.unity.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Local Notification Label Holder
 * Shared Preferenceにラベルを登録、取得する
 */
class LocalNotificationLabelHolder {
    private final static String PREFNAME = "jp.co.brivilia.unity.fcm.LocalNotificationLabelHolder";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
    }

    static void put(Context context, final String label, int id) {
        getSharedPreferences(context).edit().putInt(label, id).apply();
    }

    /**
     * Returns -1 when the label is absent; callers treat -1 as not registered.
     */
    static int get(Context context, final String label) {
        return getSharedPreferences(context).getInt(label, -1);
    }

    static void remove(Context context, final String label) {
        if (label == null) {
            return;
        }
        remove(getSharedPreferences(context), label);
    }

    private static void remove(SharedPreferences preferences, final String label) {
        if( preferences.contains(label) ) {
            preferences.edit().remove(label).apply();
        }
    }

    static Set<String> getAllKeys(Context context) {
        Map<String, ?> allEntrySet = getSharedPreferences(context).getAll();
        // An empty store yields null rather than an empty set, so callers must null-check the
        // result.
        if (allEntrySet.size() > 0) {
            return allEntrySet.keySet();
        }
        return null;
    }
}
