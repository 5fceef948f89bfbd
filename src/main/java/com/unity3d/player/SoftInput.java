/*
 * Owns one EditText and routes its events: each text change goes to listener.onTextChanged, the
 * Done action closes with canceled false, and the back key's release closes with canceled true.
 * configure turns the engine's options into input type flags, a length filter, text, hint and
 * transparency. listener must be set before Done or back arrive, since those handlers call it
 * directly.
 */
package com.unity3d.player;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An edit field whose text, done action and back key reach the listener. The subclasses show it.
 */
abstract class SoftInput implements TextWatcher, TextView.OnEditorActionListener, View.OnKeyListener {
    final UnityPlayer player;
    final EditText editText;
    SoftInputCallback listener;

    SoftInput(Context context, UnityPlayer player) {
        this.player = player;
        editText = new EditText(context);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnKeyListener(this);
    }

    abstract void open();

    abstract void close();

    // textAlert and shouldMuteInput have no Android counterpart.
    void configure(String text, int inputType, boolean autocorrect, boolean inputHidden, boolean multiline, boolean password, String hint, int characterLimit, boolean textAlert, boolean shouldMuteInput) {
        // Flags are ORed into the given type: TYPE_CLASS_TEXT (1) with password set gives 1 | 0x80
        // = 0x81.
        if (autocorrect) inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        if (multiline) inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        if (password) inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        editText.setInputType(inputType);
        // A limit of 0 or less adds no filter and keeps any set earlier; a positive limit replaces
        // all earlier filters.
        if (characterLimit > 0) {
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(characterLimit)});
        }
        editText.setText(text);
        editText.setHint(hint);
        // Only the keyboard shows: the field keeps its focus unseen.
        if (inputHidden) editText.setAlpha(0f);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Other actions return false, so the field handles them itself.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false;
        listener.onClosed(editText.getText().toString(), false);
        return true;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Back is consumed on both down and up but closes only on up, so one press closes once;
        // other keys pass through to the field.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (event.getAction() == KeyEvent.ACTION_UP) listener.onClosed(editText.getText().toString(), true);
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // configure sets the text before the listener is attached.
        if (listener != null) listener.onTextChanged(s.toString());
    }
}
