/*
 * Adds no behaviour to WebView. It gives the web clip screens their own type and provides the
 * three standard constructors, so it can be built in code or inflated from layout XML.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The browser view of the web clip screens; the page is drawn into bitmaps for clipping.
 */
public class MXClipWebView extends WebView {

    public MXClipWebView(Context context) {
        super(context);
    }

    public MXClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXClipWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
