/*
 * Carries one playVideo request. When run, it creates the VideoPlayer, which shows its dialog and
 * begins preparing, stores it in the helper and sets state 0; if that throws, it logs and releases
 * the helper's finished semaphore. The player then calls report(): a report that is not ended
 * marks the helper started, and an ended report stores the end state and releases that semaphore.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

final class PlayVideoTask implements Runnable {
    final VideoPlaybackHelper helper;
    final String url;
    final int backgroundColor;
    final int controlMode;
    final int scalingMode;
    final boolean closeOnTouch;
    final long startPosition;
    final long endPosition;

    PlayVideoTask(VideoPlaybackHelper helper, String url, int backgroundColor, int controlMode, int scalingMode, boolean closeOnTouch, long startPosition, long endPosition) {
        this.helper = helper;
        this.url = url;
        this.backgroundColor = backgroundColor;
        this.controlMode = controlMode;
        this.scalingMode = scalingMode;
        this.closeOnTouch = closeOnTouch;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    @Override
    public final void run() {
        try {
            // A url that cannot be opened fails here, because setDataSource throws IOException
            // from the VideoPlayer constructor.
            VideoPlaybackHelper.setVideoPlayer(helper, new VideoPlayer(VideoPlaybackHelper.getContext(helper), this));
            VideoPlaybackHelper.setState(helper, 0);
        } catch (Exception exception) {
            // The state stays 2, so play() returns false.
            UnityLogger.Log(Log.ERROR, "Could not play video " + url + ": " + exception);
            // No player exists, so no report() can follow, and this release is what wakes the
            // waiter.
            VideoPlaybackHelper.getFinished(helper).release();
        }
    }

    // The player reports 1 once it plays, so that pause() no longer cancels it, then its end state.
    void report(int state, boolean ended) {
        ReentrantLock lock = VideoPlaybackHelper.getLock(helper);
        lock.lock();
        VideoPlaybackHelper.setState(helper, state);
        // The ended states come from VideoPlayer: 1 when it finished or reached endPosition, 2 on
        // an error, 3 when canceled.
        if (ended) {
            VideoPlaybackHelper.getFinished(helper).release();
        } else {
            VideoPlaybackHelper.setStarted(helper, true);
        }
        lock.unlock();
    }
}
