/*
 * Singleton bridge that Unity calls into for Firebase Cloud Messaging setup and local
 * notifications. getInstance must be called first, because it captures the Activity and the Unity
 * GameObject name that the other methods rely on. Later calls return the same instance and ignore
 * their arguments. initialize finds or creates the default FirebaseApp from manifest meta-data,
 * then requests the instance-id token, which is reported back to Unity through UnitySendMessage.
 * Scheduling and cancelling are delegated to LocalNotificationScheduler, while focus and
 * setEnableLog write the static Config flags.
 */
package jp.co.brivilia.unity.fcm;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class NotificationPlugin {

    /**
     * Matches the name FirebaseApp gives its default instance, so a default app already created
     * elsewhere is reused instead of created again.
     */
    private static final String FIREBASE_APP_NAME = "[DEFAULT]";

    private static NotificationPlugin sInstance;

    private Activity mActivity;
    private boolean mIsInitialized;

    private String mGameObjectName;

    /**
     * Last token received; null until the success callback of getToken runs, which writes it.
     */
    public String mToken;

    private NotificationPlugin() {}

    public static NotificationPlugin getInstance(Activity activity, String gameObjectName) {
        Log.d("called getInstance()." + gameObjectName);
        if (sInstance == null) {
            sInstance = new NotificationPlugin();

            sInstance.mActivity = activity;
            sInstance.mGameObjectName = gameObjectName;
        }
        return sInstance;
    }

    public void initialize() {
        Log.d("called initialize().");

        // mIsInitialized is set only when an existing default app is found. After a fresh
        // initializeApp, a second call takes the search path again, finds that app and requests
        // the token again.
        if (mIsInitialized)
            return;

        FirebaseApp app = null;
        List<FirebaseApp> apps = FirebaseApp.getApps(mActivity);
        if (apps != null) {
            for (FirebaseApp firebaseApp : apps) {
                // The scan keeps going after a match; because app names are unique, at most one
                // app can match.
                if (firebaseApp.getName().equals(FIREBASE_APP_NAME)){
                    app = firebaseApp;
                }
            }
        }

        if (app == null)
        {
            ApplicationInfo info;
            try {
                // GET_META_DATA is needed so that info.metaData is populated for
                // createFirebaseOptions.
                info = mActivity.getPackageManager().getApplicationInfo(mActivity.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception e) {
                Log.e("FirebasePluginインスタンス初期化時にエラーが発生しました。", e);
                return;
            }
            // sInstance is the same object as this, because getInstance is the only place an
            // instance is constructed.
            FirebaseOptions options = sInstance.createFirebaseOptions(info);
            // null options means a required key is missing. The app is then not created and no
            // token is requested.
            if (options == null) {
                return;
            }
            FirebaseApp.initializeApp(mActivity.getApplicationContext(), options, FIREBASE_APP_NAME);
        }
        else {
            Log.d("FirebaseApp is already initialized.");
            mIsInitialized = true;
        }


        // Reached both after creating the app and when it already existed, but not after either
        // early return.
        getToken();
    }

    /**
     * Builds options from manifest meta-data under the jp.co.brivilia.unity.fcm prefix. App id and API
     * key are required, and null is returned if either is absent. Database URL, sender id, project
     * id and storage bucket are optional and are only logged when missing.
     */
    private FirebaseOptions createFirebaseOptions(ApplicationInfo info)
    {
        Log.d("called createFirebaseOptions().");

        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();

        boolean failed = false;

        //
        // 必須の設定
        //
        {
            String googleAppId = info.metaData.getString("jp.co.brivilia.unity.fcm.google_app_id", null);
            if (googleAppId == null){
                Log.e("meta-data 'jp.co.brivilia.unity.fcm.google_app_id' is Not found!!");
                failed = true;
            }

            String googleApiKey = info.metaData.getString("jp.co.brivilia.unity.fcm.google_api_key", null);
            if (googleApiKey == null){
                Log.e("meta-data 'jp.co.brivilia.unity.fcm.google_api_key' is Not found!!");
                failed = true;
            }

            // Both required values are checked before either is set, so every missing key is
            // logged in one pass instead of stopping at the first.
            if (!failed) {

                builder.setApplicationId(googleAppId)
                        .setApiKey(googleApiKey);
            }
        }

        //
        // 任意の設定
        //
        {
            {
                String value = info.metaData.getString("jp.co.brivilia.unity.fcm.firebase_database_url", null);
                if (value != null) {
                    builder.setDatabaseUrl(value);
                } else {
                    Log.w("meta-data 'jp.co.brivilia.unity.fcm.firebase_database_url' is Not found!!");
                }
            }

            {
                String value = info.metaData.getString("jp.co.brivilia.unity.fcm.gcm_defaultSenderId", null);
                if (value != null) {
                    builder.setGcmSenderId(value);
                } else {
                    Log.w("meta-data 'jp.co.brivilia.unity.fcm.gcm_defaultSenderId' is Not found!!");
                }
            }

            {
                String value = info.metaData.getString("jp.co.brivilia.unity.fcm.project_id", null);
                if (value != null) {
                    builder.setProjectId(value);
                } else {
                    Log.w("meta-data 'jp.co.brivilia.unity.fcm.project_id' is Not found!!");
                }
            }

            {
                String value = info.metaData.getString("jp.co.brivilia.unity.fcm.google_storage_bucket", null);
                if (value != null) {
                    builder.setStorageBucket(value);
                } else {
                    Log.w("meta-data 'jp.co.brivilia.unity.fcm.google_storage_bucket' is Not found!!");
                }
            }
        }

        // The optional keys are still read and logged before null is returned, so one run reports
        // every missing entry.
        if (failed) {
            Log.e("failed createFirebaseOptions().");
            return null;
        } else {
            Log.d("complete createFirebaseOptions().");
        }
        return builder.build();
    }

    public void getToken() {
        Log.d("getToken");

        // Two separate getInstanceId calls each register one listener. Failure sends the exception
        // text to OnFailureGetToken, and success sends the token to OnSuccessGetToken.
        FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                SendMessage("OnFailureGetToken", e.toString());
            }
        });

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // A null result leaves mToken null, and Unity then receives a null message.
                String token = (instanceIdResult == null) ? null : instanceIdResult.getToken();
                mToken = token;
                Log.d(token);
                SendMessage("OnSuccessGetToken", mToken);
            }
        });
    }

    /**
     * LocalNotificationReceiver reads this flag and suppresses notifications while it is true.
     */
    public static void focus(boolean desicion) {
        Config.focus = desicion;
    }

    /**
     * timeMilli is wall-clock epoch milliseconds, because the scheduler sets the alarm with
     * RTC_WAKEUP.
     */
    public void scheduleLocalNotification(String title,String body, long timeMilli, String tag, int priority, int notificationId, String ImagePath) {
        Log.d("NotificationPlugin.scheduleLocalNotification");
        LocalNotificationScheduler.scheduleLocalNotification(mActivity, title, body, timeMilli, tag, priority, notificationId, ImagePath);
    }

    /**
     * label may be a bare tag or the full package-prefixed label.
     */
    public void cancelLocalNotification(String label) {
        Log.d("NotificationPlugin.cancelLocalNotification");
        LocalNotificationScheduler.cancelNotification(mActivity, label);
    }

    public void cancelAllLocalNotification() {
        Log.d("NotificationPlugin.cancelAllLocalNotification");
        LocalNotificationScheduler.cancelAllNotification(mActivity);
    }

    public void setEnableLog(boolean enable) {
        Config.enableLog = enable;
    }

    private void SendMessage(String methodName, String message) {
        // The message is dropped when no GameObject name was given or the method name is null or
        // empty; message itself may be null.
        if (mGameObjectName == null || methodName == null || methodName.isEmpty()) {
            return;
        }
        UnityPlayer.UnitySendMessage(mGameObjectName, methodName, message);
    }
}
