package com.unity3d.player;

/**
 * The engine's side of a video: told when the video has finished.
 */
public interface VideoPlayerCallback {
    void onVideoFinished();
}
