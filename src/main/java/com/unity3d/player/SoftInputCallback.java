package com.unity3d.player;

/**
 * Hands the soft input's text to the task's player as it changes, and closes the input when it is
 * done or canceled.
 */
final class SoftInputCallback {
    final SoftInputOpenTask task;

    SoftInputCallback(SoftInputOpenTask task) {
        this.task = task;
    }

    void onTextChanged(String text) {
        task.player.softInputText = text;
    }

    void onClosed(String text, boolean canceled) {
        onTextChanged(text);
        task.player.softInputStatus = canceled ? 3 : 2;
        UnityPlayer.closeSoftInput(task.owner);
    }
}
