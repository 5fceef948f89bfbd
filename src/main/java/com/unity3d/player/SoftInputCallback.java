/*
 * Forwards the soft input's events to its task's player: the text goes into softInputText, and a
 * close records status 2 for done or 3 for canceled before closing the input.
 */
package com.unity3d.player;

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
