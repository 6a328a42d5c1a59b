// Stand-in for Unity's UnityPlayer (the engine that hosts the plug-in). Not shipped: the game has the real one.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    /**
     * Unity calls the named method of the named game object with the message. Here the message is
     * logged under TAG, so a run and a test can read what the game object receives.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
