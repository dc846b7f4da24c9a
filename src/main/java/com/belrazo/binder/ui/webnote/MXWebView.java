/*
 * WebView that records the input connection it hands to the keyboard, in a public field that other
 * code reads directly.
 */
package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

/**
 * WebView of the note editor and of rich-text previews. It keeps the input connection it hands to
 * the keyboard, so the editor can read and move the cursor; that is null when the WebView's
 * connection has no editable text.
 */
public class MXWebView extends WebView {

    public BaseInputConnection inputConnection;

    public MXWebView(Context context) {
        super(context);
    }

    public MXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Refreshed each time the keyboard asks for a connection. A connection that is not a
        // BaseInputConnection, or none at all, leaves the field null, so readers must check it
        // before use.
        inputConnection = connection instanceof BaseInputConnection ? (BaseInputConnection) connection : null;
        return connection;
    }
}
