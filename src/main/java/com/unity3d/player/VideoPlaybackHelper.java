/*
 * Plays a video by blocking the calling thread. play posts a PlayVideoTask to the UI thread and
 * waits on the finished semaphore until another thread releases it. It then reads state to decide
 * the result and posts the finishing task and either the cleanup or the release task. The lock
 * guards the shared fields, and the static accessors let the task classes read and change them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

final class VideoPlaybackHelper {
    private UnityPlayer player = null;
    private Context context = null;

    private VideoPlayerCallback callback;
    /**
     * Starts with no permits. play drains it before posting, so a permit left from an earlier
     * release cannot end the next wait early.
     */
    private final Semaphore finished = new Semaphore(0);
    private final ReentrantLock lock = new ReentrantLock();
    private VideoPlayer videoPlayer = null;

    // Stays 2 until the playback task reports another state.
    private int state = 2;
    /**
     * Records whether pause stopped an active playback, so resume restarts the video only in that
     * case.
     */
    private boolean wasPlaying = false;
    private boolean started = false;

    VideoPlaybackHelper(UnityPlayer unityPlayer) {
        player = unityPlayer;
    }

    static UnityPlayer getPlayer(VideoPlaybackHelper helper) {
        return helper.player;
    }

    static Context getContext(VideoPlaybackHelper helper) {
        return helper.context;
    }

    static VideoPlayerCallback getCallback(VideoPlaybackHelper helper) {
        return helper.callback;
    }

    static Semaphore getFinished(VideoPlaybackHelper helper) {
        return helper.finished;
    }

    static ReentrantLock getLock(VideoPlaybackHelper helper) {
        return helper.lock;
    }

    static VideoPlayer getVideoPlayer(VideoPlaybackHelper helper) {
        return helper.videoPlayer;
    }

    static boolean isStarted(VideoPlaybackHelper helper) {
        return helper.started;
    }

    static void setVideoPlayer(VideoPlaybackHelper helper, VideoPlayer videoPlayer) {
        helper.videoPlayer = videoPlayer;
    }

    static void setState(VideoPlaybackHelper helper, int state) {
        helper.state = state;
    }

    static void setStarted(VideoPlaybackHelper helper, boolean started) {
        helper.started = started;
    }

    protected void runOnUiThread(Runnable runnable) {
        final Context ctx = context;
        // Tasks are dropped with a warning when the context is not an Activity, because Context
        // itself has no runOnUiThread.
        if ((ctx != null) && (ctx instanceof Activity)) {
            ((Activity)ctx).runOnUiThread(runnable);
        } else {
            UnityLogger.Log(Log.WARN, "Not running from an Activity; Ignoring execution request...");
        }
    }

    public final void updateLayout() {
        lock.lock();

        if (videoPlayer != null) {
            videoPlayer.updateVideoLayout();
        }

        lock.unlock();
    }

    public final void pause() {
        lock.lock();

        if (videoPlayer != null) {
          // A state of 0 cancels the pending prepare instead of pausing; in any other state,
          // playback is paused only after it has started.
          if (state != 0) {
            if (started) {
                wasPlaying = videoPlayer.isPlaying();
                if (wasPlaying) {
                    videoPlayer.pause();
                }
            }
          } else {
            videoPlayer.cancelOnPrepare();
          }
        }

        lock.unlock();
    }

    public final void resume() {
        lock.lock();

        if (videoPlayer != null) {
            if (started) {
                if (wasPlaying) {
                    videoPlayer.start();
                }
            }
        }

        lock.unlock();
    }

    public final boolean play(Context context, String url, int backgroundColor, int controlMode, int scalingMode, boolean closeOnTouch, long startPosition, long endPosition, VideoPlayerCallback callback) {
        boolean result = false;

        lock.lock();

        this.callback = callback;
        this.context = context;
        finished.drainPermits();

        state = 2;

        runOnUiThread(new PlayVideoTask(this, url, backgroundColor, controlMode, scalingMode, closeOnTouch, startPosition, endPosition));

        // Waits until some other thread releases it (i.e. when the video is finished)
        try {
            // The lock is released while waiting so that pause, resume, updateLayout and other
            // holders of getLock can run; it is retaken afterwards to read state.
            lock.unlock();
            finished.acquire();
            lock.lock();

            // The result is true only if a task moved state away from 2. For example, a state of 1
            // gives true, while a state still at 2 gives false.
            result = (state != 2);
        } catch (InterruptedException exc) {
            // The lock is retaken on interruption as well, so the unlock at the end stays
            // balanced.
            lock.lock();
            result = false;
        }

        runOnUiThread(new FinishVideoTask(this));

        // A state of 3 takes the cleanup path even when result is true; only a successful run with
        // any other state gets ReleaseVideoTask.
        if (!result || (state == 3)) {
            runOnUiThread(new CleanupVideoTask(this));
        } else {
            runOnUiThread(new ReleaseVideoTask(this));
        }

        lock.unlock();

        return result;
    }
}
