/*
 * Shows the edit field alone in a Dialog that is built once and reused: open shows the dialog and
 * focuses the field, and close dismisses it.
 */
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

final class FallbackSoftInput extends SoftInput {
    private final Dialog dialog;

    FallbackSoftInput(Context context, UnityPlayer player) {
        super(context, player);
        dialog = new Dialog(context);
        dialog.setContentView(editText);
        // Back reaches the field's key listener; a touch outside keeps the dialog open.
        dialog.setCancelable(false);
        // This mode shows the keyboard whenever the dialog's window takes focus, so open() needs
        // no explicit keyboard request.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    void open() {
        dialog.show();
        editText.requestFocus();
    }

    @Override
    void close() {
        dialog.dismiss();
    }
}
