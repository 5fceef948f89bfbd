package com.unity3d.player;

/**
 * Dismisses the helper's video player, releases its media player and drops it.
 */
class ReleaseVideoTask implements Runnable {
    final VideoPlaybackHelper helper;

    ReleaseVideoTask(VideoPlaybackHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        VideoPlayer videoPlayer = VideoPlaybackHelper.getVideoPlayer(helper);
        // There is no player when it could not be made.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        VideoPlaybackHelper.setVideoPlayer(helper, null);
        VideoPlaybackHelper.setStarted(helper, false);
    }
}
