/*
 * Makes a single PIN field report backspace to a registered KeyEvent.Callback even when the
 * keyboard deletes through the input connection instead of sending key events.
 * onCreateInputConnection wraps the normal connection; the wrapper turns a one-character backward
 * delete into a DEL down and up pair and forwards each DEL down to the callback.
 */
package com.zalnonia.passenger.register;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * Customized EditText to support backspace on numeric keyboard.
 */
public class PinDigitEditText extends EditText {

    private KeyEvent.Callback callback;

    public PinDigitEditText(Context context) {
        super(context);
    }

    public void setKeyEventCallback(KeyEvent.Callback keyEventCallback) {
        this.callback = keyEventCallback;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (callback != null) {
                    // The callback runs before the event reaches the field, so it sees the text as
                    // it was before the delete, including whether the field was already empty.
                    callback.onKeyDown(event.getKeyCode(), event);
                }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean result = false;
            // treat deleteSurroundingText(1, 0) as a backspace key press
            if (beforeLength == 1 && afterLength == 0) {
                // Both events go through this wrapper's sendKeyEvent, so the DEL down also reaches
                // the callback; other delete lengths keep their default behavior.
                result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                result = super.deleteSurroundingText(beforeLength, afterLength);
            }
            return result;
        }
    }

}
