/*
 * WebView whose init applies text, zoom and storage settings and installs a client. After each
 * page load the client forces a device-width viewport, it loads http, https and ftp links in
 * place, and it hands any other scheme to an activity as an intent. init is the only place the
 * client is set, and detaching clears it, so a view that is attached again needs init called
 * again. A scroll flag is set on scroll and cleared when a touch ends.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.util.Log;

import java.net.URISyntaxException;

@SuppressWarnings({"unused", "WeakerAccess", "deprecation"})
public class EnhancedWebView extends WebView {

    private static final String TAG = "EnhancedWebView";
    // Becomes true on the first scroll change and is reset when a touch gesture ends.
    private boolean scrolled;

    private void clearScrolled() {
        scrolled = false;
    }

    public EnhancedWebView(Context context) {
        super(context);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // The flag is final so the client can restore it after each page finishes, because the
    // viewport script needs JavaScript on for a moment.
    public void init(final boolean javaScriptEnabled) {

        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // The on-screen zoom buttons exist only from API 11; hiding them leaves pinch zoom from
        // the built-in controls working.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        // TEXT_AUTOSIZING exists only from API 19; older versions keep the default layout
        // algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        super.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                Log.d(TAG, "onLoadResource url=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // ensure the page has a device-width viewport
                view.getSettings().setJavaScriptEnabled(true);
                // The script updates an existing viewport meta tag to width=device-width, or adds
                // one at the end of head if the page has none.
                view.loadUrl("javascript:var viewport=document.querySelector(\"meta[name=viewport]\");"
                        + "viewport?viewport.setAttribute(\"content\",\"width=device-width\"):"
                        + "document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\",'<meta name=\"viewport\" content=\"width=device-width\">');");
                super.onPageFinished(view, url);
                // Puts back the JavaScript setting passed to init, so a page loaded with
                // JavaScript off stays that way apart from the injected script.
                view.getSettings().setJavaScriptEnabled(javaScriptEnabled);

                Log.d(TAG, "onPageFinished url=" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.d(TAG, "onPageStarted url=" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null or empty URL goes to the default handling at the end.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http:") || url.startsWith("https:")
                            || url.startsWith("ftp:")) {
                        // Web schemes load inside this view; returning true stops WebView from
                        // loading the same URL a second time.
                        view.loadUrl(url);
                        return true;
                    } else {
                        Intent intent = null;
                        try {
                            // URI_INTENT_SCHEME lets intent: URIs be parsed in full. The browsable
                            // category, together with clearing the component and selector, means
                            // only implicit resolution can pick the target activity.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                        } catch (URISyntaxException e) {
                            Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
                            // Returning false lets WebView try the URL itself when it cannot be
                            // parsed as an intent.
                            return false;
                        }
                        try {
                            getContext().startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                            // If no activity handles the intent, returning false again leaves the
                            // URL to WebView.
                            return false;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Removes the anonymous client, which keeps a reference to this view and to the
            // captured flag; any exception is only logged, so detaching still completes.
            super.setWebViewClient(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the first scroll change after a reset changes the flag.
        if (!scrolled) {
            scrolled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // getActionMasked drops the pointer-index bits, so ACTION_UP matches however many pointers
        // were down.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            clearScrolled();
        }
        return super.onTouchEvent(motionEvent);
    }
}
