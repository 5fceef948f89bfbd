package com.unity3d.player;

import android.util.Log;

/**
 * Writes the player's messages to the Android log. The callers pass 5 for a warning and 6 for an
 * error.
 */
final class UnityLogger {
    static void Log(int priority, String message) {
        Log.println(priority, "Unity", message);
    }
}
