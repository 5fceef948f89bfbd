package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.Semaphore;

/**
 * The player view. The engine calls showSoftInput and playVideo from its own thread.
 */
public class UnityPlayer extends FrameLayout {
    SoftInput mSoftInput;
    // For the engine: the soft input's text and status (1 open, 2 done, 3 canceled).
    String softInputText;
    int softInputStatus;
    final VideoPlaybackHelper videoPlaybackHelper = new VideoPlaybackHelper(this);

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    static Context getContext(UnityPlayer owner) {
        return owner.getContext();
    }

    static void closeSoftInput(UnityPlayer owner) {
        owner.mSoftInput.close();
        owner.mSoftInput = null;
    }

    static void updateSoftInputState(UnityPlayer owner) {
        owner.softInputStatus = 1;
    }

    // On the UI thread runOnUiThread runs the task at once, so the wait does not hang.
    public void showSoftInput(String text, int inputType, boolean autocorrect, boolean inputHidden, boolean multiline, boolean password, String hint, int characterLimit, boolean textAlert, boolean shouldMuteInput) {
        Semaphore semaphore = new Semaphore(0);
        ((Activity) getContext()).runOnUiThread(new SoftInputOpenTask(this, this, text, inputType, autocorrect, inputHidden, multiline, password, hint, characterLimit, textAlert, shouldMuteInput, semaphore));
        semaphore.acquireUninterruptibly();
    }

    public boolean playVideo(String url, int backgroundColor, int controlMode, int scalingMode, boolean closeOnTouch, long startPosition, long endPosition, VideoPlayerCallback callback) {
        return videoPlaybackHelper.play(getContext(), url, backgroundColor, controlMode, scalingMode, closeOnTouch, startPosition, endPosition, callback);
    }

    void pause() {
        videoPlaybackHelper.pause();
    }

    void resume() {
        videoPlaybackHelper.resume();
    }

    void configurationChanged() {
        videoPlaybackHelper.updateLayout();
    }
}
