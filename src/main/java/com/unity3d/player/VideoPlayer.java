/*
 * Plays the task's url full-screen. The constructor wires up the MediaPlayer, the surface and the
 * optional controller, shows the dialog and starts preparing asynchronously. Once prepared, it
 * sizes the surface, seeks to startPosition, starts, and reports state 1 as not ended. Completion,
 * errors, the endPosition timer, touches and back each go through end(), which sends at most one
 * ended report to the task. The class is also the controller's player and the Runnable posted for
 * endPosition.
 */
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;

/**
 * A full-screen dialog with a SurfaceView over the background colour and a MediaPlayer on the url.
 */
final class VideoPlayer extends Dialog implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaController.MediaPlayerControl, Runnable {
    private final PlayVideoTask task;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final SurfaceView surfaceView;
    // Shown in control modes 0 and 1; 2 stops on a touch, 3 shows nothing.
    private MediaController controller = null;
    /**
     * Set by the first end(), so a later completion, error or touch sends no second report.
     */
    private boolean ended = false;

    VideoPlayer(Context context, PlayVideoTask task) throws IOException {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.task = task;
        mediaPlayer.setDataSource(context, Uri.parse(task.url));
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(task.backgroundColor);
        layout.addView(surfaceView);
        setContentView(layout);
        if (task.controlMode < 2) {
            controller = new MediaController(context);
            controller.setMediaPlayer(this);
            controller.setAnchorView(surfaceView);
        }
        // The dialog is shown before preparing so the surface gets created; surfaceCreated hands
        // it to the player whether preparation has finished or not.
        show();
        mediaPlayer.prepareAsync();
    }

    private void end(int state) {
        if (!ended) {
            ended = true;
            task.report(state, true);
        }
    }

    void cancelOnPrepare() {
        // reset() abandons an unfinished prepareAsync, so onPrepared does not follow, and the
        // video then ends as canceled.
        mediaPlayer.reset();
        end(3);
    }

    void stop() {
        // Stops playback without a report, so ended stays false.
        mediaPlayer.stop();
    }

    void release() {
        dismiss();
        mediaPlayer.release();
    }

    /**
     * Scaling modes: 0 the video's own size, 1 aspect fit, 2 aspect fill, 3 fill the screen.
     */
    void updateVideoLayout() {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Both sizes are zero while the size is unknown, as before preparation or for audio only,
        // and the layout is left unchanged.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float ratio = (float) videoWidth / videoHeight;
        if (task.scalingMode == 0) {
            width = videoWidth;
            height = videoHeight;
        } else if (task.scalingMode != 3) {
            // For a 1080x1920 screen and a 16:9 video, height*ratio is 3413, so width >
            // height*ratio is false. Fit takes the else branch, height = round(1080/1.778) = 608,
            // giving 1080x608. Fill takes the first branch, width = 3413, giving 3413x1920
            // centred.
            if ((width > height * ratio) == (task.scalingMode == 1)) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        updateVideoLayout();
        mediaPlayer.seekTo((int) task.startPosition);
        // This calls the class's own start(), so the endPosition timer is armed as well.
        start();
        task.report(1, false);
        if (controller != null) {
            controller.show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        end(1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true keeps MediaPlayer from also calling onCompletion for this error.
        end(2);
        return true;
    }

    // Playback has reached endPosition.
    @Override
    public void run() {
        end(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the release ends the video or shows the controller, and every touch is
            // consumed. In control mode 3 without closeOnTouch, a touch does nothing.
            if (task.closeOnTouch || task.controlMode == 2) {
                end(3);
            } else if (controller != null) {
                controller.show();
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not dismiss the dialog; release() dismisses it.
        end(3);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void start() {
        mediaPlayer.start();
        if (task.endPosition > 0) {
            // The delay is what remains until endPosition: with endPosition 5000 at position 3200,
            // it fires in 1800 ms. Past that point a negative delay runs it as soon as possible,
            // and an endPosition of 0 or less sets no timer.
            surfaceView.postDelayed(this, task.endPosition - mediaPlayer.getCurrentPosition());
        }
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        // Drops the pending end timer; start() posts a new one from the current position.
        surfaceView.removeCallbacks(this);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    @Override
    public int getBufferPercentage() {
        // Buffering is not tracked.
        return 0;
    }

    @Override
    public boolean canPause() {
        // With these three returning true, the controller offers pause and both seek directions.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }
}
