/*
 * Passed to UnityPlayer.playVideo; FinishVideoTask calls onVideoFinished on it.
 */
package com.unity3d.player;

public interface VideoPlayerCallback {
    void onVideoFinished();
}
