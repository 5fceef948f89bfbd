/*
 * Shows the edit field inside the player view, full width along its bottom, and asks the input
 * method manager to show and hide the keyboard for it.
 */
package com.unity3d.player;

import android.content.Context;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

final class NativeSoftInput extends SoftInput {
    NativeSoftInput(Context context, UnityPlayer player) {
        super(context, player);
    }

    @Override
    void open() {
        player.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        editText.requestFocus();
        keyboard().showSoftInput(editText, 0);
    }

    @Override
    void close() {
        // Hiding comes first, because once the field is removed its window token is null and the
        // hide request would name no window.
        keyboard().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        player.removeView(editText);
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
