/*
 * Extends the AppCompat edit text so that paste or autofill menu actions and Delete key presses
 * reach listeners. Paste and autofill from the text context menu are consumed: the registered
 * OnPasteListener is notified and the default paste is not run. Every input connection handed to a
 * keyboard is wrapped in KeyInterceptingConnection. That wrapper turns a one-character backspace
 * into Delete key events and reports each Delete key-down to OnDelKeyEventListener before passing
 * the event on.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that reports paste actions and delete key presses to listeners.
 */
public class MXEditText extends AppCompatEditText {

    private OnDelKeyEventListener delKeyListener;
    private OnPasteListener pasteListener;

    public MXEditText(Context context) {
        super(context);
    }

    public MXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnPasteListener getPasteListener(){
        return pasteListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // A null connection from the superclass is returned as null, since there is nothing to
        // wrap.
        return connection != null ? new KeyInterceptingConnection(connection, true) : null;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste || id == android.R.id.autofill) {
            if(pasteListener != null){
                pasteListener.onPaste();
            }
            // Returning true marks the action as handled even when no listener is set, so super
            // never runs and no text is inserted.
            return true;
        }

        return super.onTextContextMenuItem(id);
    }

    public void setOnDelKeyEventListener(OnDelKeyEventListener l){
        delKeyListener = l;
    }

    public void setPasteListener(OnPasteListener l){
        pasteListener = l;
    }


    private class KeyInterceptingConnection extends InputConnectionWrapper {

        public KeyInterceptingConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single-character backspace is turned into DEL key down/up events
            if (beforeLength == 1 && afterLength == 0) {
                // Both events go through this class's sendKeyEvent, so the down event fires the
                // delete listener. The up event is sent only if the down event was accepted,
                // because && stops at the first false.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-down is reported, so one press notifies the listener once even though both
            // down and up pass through here. The event is forwarded afterwards in every case.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_DEL){
                    if(delKeyListener != null){
                        delKeyListener.onDeleteClicked();
                    }
                }
            }
            return super.sendKeyEvent(event);
        }

    }

    public interface OnPasteListener {
        void onPaste();
    }

    public interface OnDelKeyEventListener {
        void onDeleteClicked();
    }
}
