/*
 * Stops the helper's video player if it is still playing, then releases it and clears the helper's
 * player and started flag through ReleaseVideoTask.
 */
package com.unity3d.player;

final class CleanupVideoTask extends ReleaseVideoTask {
    CleanupVideoTask(VideoPlaybackHelper helper) {
        super(helper);
    }

    @Override
    public final void run() {
        VideoPlayer videoPlayer = VideoPlaybackHelper.getVideoPlayer(helper);
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.stop();
        }
        super.run();
    }
}
