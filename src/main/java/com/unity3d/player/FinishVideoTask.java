/*
 * Tells the helper's video callback, if one is set, that the video finished; without a callback it
 * does nothing.
 */
package com.unity3d.player;

final class FinishVideoTask implements Runnable {
    final VideoPlaybackHelper helper;

    FinishVideoTask(VideoPlaybackHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        VideoPlayerCallback callback = VideoPlaybackHelper.getCallback(helper);
        if (callback != null) {
            callback.onVideoFinished();
        }
    }
}
