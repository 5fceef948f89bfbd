/*
 * Dismisses the helper's video dialog and releases its MediaPlayer, then clears the player and the
 * started flag; it clears both even when no player exists.
 */
package com.unity3d.player;

class ReleaseVideoTask implements Runnable {
    final VideoPlaybackHelper helper;

    ReleaseVideoTask(VideoPlaybackHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        VideoPlayer videoPlayer = VideoPlaybackHelper.getVideoPlayer(helper);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        VideoPlaybackHelper.setVideoPlayer(helper, null);
        VideoPlaybackHelper.setStarted(helper, false);
    }
}
