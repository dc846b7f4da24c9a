/*
 * Shows a read-only preview in a zoomable web view with a toolbar back button. The "bbcode"
 * argument is rendered as inline HTML, and the "img_url" argument is loaded only when that HTML is
 * null or empty. If both are empty, nothing is loaded.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.webnote.MXWebView;
import com.belrazo.mepsdk.R;

/**
 * this class is used for show the entry preview: bbcode content, or else an image url.
 */
public class BBCodePreviewFragment extends MXFragment {

    private WebView webView;

    /**
     * Returns null when the fragment was created without arguments; getImageUrl behaves the same
     * way.
     */
    private String getBbcode() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("bbcode");
    }

    private String getImageUrl() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("img_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bbcode_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // back button
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_bbcode_preview);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is left to the host activity; the null check covers a click
                // arriving after the fragment has detached.
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });

        // The layout's webView view must be an MXWebView, or this cast throws.
        webView = (MXWebView) view.findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        String bbcode = getBbcode();
        if (!TextUtils.isEmpty(bbcode)) {
            // With a null base URL, the HTML has no page origin, so relative links resolve against
            // about:blank.
            webView.loadDataWithBaseURL(null, bbcode, "text/html", "utf-8", null);
        } else {
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }
}
