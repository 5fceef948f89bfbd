/*
 * Opens a soft input using the settings captured at construction. Any soft input already on the
 * owner is closed first. A new one is then chosen by the current input mode, configured, given a
 * callback tied to this task, and opened, after which the owner's soft input state is updated.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.concurrent.Semaphore;

final class SoftInputOpenTask implements Runnable {
    final String sourceText;
    final int inputType;
    final boolean autocorrect;
    final boolean inputHidden;
    final boolean multiline;
    final boolean password;
    final String hint;
    final int characterLimit;
    final boolean textAlert;
    final boolean shouldMuteInput;
    final Semaphore semaphore;
    final UnityPlayer player;
    /**
     * The owner holds mSoftInput and supplies the context, while player is passed to the new soft
     * input's constructor.
     */
    final UnityPlayer owner;

    SoftInputOpenTask(UnityPlayer owner, UnityPlayer player, String sourceText, int inputType, boolean autocorrect, boolean inputHidden, boolean multiline, boolean password, String hint, int characterLimit, boolean textAlert, boolean shouldMuteInput, Semaphore semaphore) {
        this.owner = owner;
        this.player = player;
        this.sourceText = sourceText;
        this.inputType = inputType;
        this.autocorrect = autocorrect;
        this.inputHidden = inputHidden;
        this.multiline = multiline;
        this.password = password;
        this.hint = hint;
        this.characterLimit = characterLimit;
        this.textAlert = textAlert;
        this.shouldMuteInput = shouldMuteInput;
        this.semaphore = semaphore;
    }

    @Override
    public final void run() {
        try {
            if (owner.mSoftInput != null) {
                UnityPlayer.closeSoftInput(owner);
            }
            // An input mode of 2 selects FallbackSoftInput, and any other value selects
            // NativeSoftInput.
            if (InputModes.modeOf(SoftInputProvider.inputMode()) == 2) {
                owner.mSoftInput = new FallbackSoftInput(UnityPlayer.getContext(owner), player);
            } else {
                owner.mSoftInput = new NativeSoftInput(UnityPlayer.getContext(owner), player);
            }
            owner.mSoftInput.configure(sourceText, inputType, autocorrect, inputHidden, multiline, password, hint, characterLimit, textAlert, shouldMuteInput);
            owner.mSoftInput.listener = new SoftInputCallback(this);
            owner.mSoftInput.open();
            UnityPlayer.updateSoftInputState(owner);
        }
        catch (Exception exception) {
            // Failures are logged rather than rethrown, and the finally block still releases the
            // semaphore, so the waiting caller resumes even when no soft input was opened.
            UnityLogger.Log(Log.ERROR, "Exception when opening Softinput " + exception);
        }
        finally {
            // The caller waits on this semaphore until the soft input is opened.
            semaphore.release();
        }
    }
}
