// Stand-in for Unity's UnityPlayerActivity, the game's activity. Not shipped: the game has the real one.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
