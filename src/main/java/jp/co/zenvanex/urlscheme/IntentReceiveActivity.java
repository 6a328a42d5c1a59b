/*
 * Entry activity for URL-scheme launches. It installs the crash handler and stores the incoming
 * URI's scheme and host in the package-named SharedPreferences. After a short delay it starts
 * UnityPlayerActivity and finishes itself. The preference helpers read and delete values by key.
 */
package jp.co.zenvanex.urlscheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayerActivity;

public class IntentReceiveActivity extends Activity
{
    private static Activity mThisActivity = null;
    private static String   packagename = "";

    /**
     * The static handler reaches the activity only through mThisActivity, which onCreate sets and
     * the handler clears after switching.
     */
    private static Handler mMoveActivityHandler = new Handler(){
        public void handleMessage(Message msg) {
            // The null check makes any further queued message a no-op once the switch has
            // happened.
            if (mThisActivity != null) {
                Intent intent = new Intent(mThisActivity.getApplication(), UnityPlayerActivity.class);
                mThisActivity.startActivity(intent);
                mThisActivity.finish();
                mThisActivity = null;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(this.getApplicationContext()));

        Context context = this.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("androidUrlSchemeScheme", this.getIntent().getData().getScheme());
        editor.putString("androidUrlSchemeHost", this.getIntent().getData().getHost());
        editor.commit();

        mThisActivity = this;
        packagename = context.getPackageName();

        // 遅延で画面遷移
        mMoveActivityHandler.sendEmptyMessageDelayed(0, 10);
    }

    /**
     * Back is ignored, so the user cannot leave during the brief hand-off.
     */
    @Override
    public void onBackPressed() {
    }

    public String getPreferenceString(Context context, String keystr)
    {
        SharedPreferences prefs = context.getSharedPreferences(packagename, Context.MODE_PRIVATE);
        // Returns an empty string when the key is absent.
        return prefs.getString(keystr, "");
    }

    public void deletePreferenceString(Context context, String keystr)
    {
        SharedPreferences prefs = context.getSharedPreferences(packagename, Context.MODE_PRIVATE);
        prefs.edit().remove(keystr).commit();
    }
}
