/*
 * Writes a message at the given Log priority under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

final class UnityLogger {
    static void Log(int priority, String message) {
        Log.println(priority, "Unity", message);
    }
}
