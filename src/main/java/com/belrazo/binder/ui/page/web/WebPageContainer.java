package com.belrazo.binder.ui.page.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.core.R;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

public class WebPageContainer extends PageContainer implements WebPageView {
    private static final String TAG = "WebPageContainer";
    private BinderPage binderPage;
    private EnhancedWebView webView;
    private WebPagePresenter presenter;
    private ActionLayer actionLayer;
    private boolean viewCreated;

    private final WebChromeClient chromeClient = new WebChromeClient() {
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView...");
            super.onShowCustomView(view, callback);

            if (customViewCallback != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            WebPageContainer.this.addView(customView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            customViewCallback = callback;
            if (mPageControl != null) {
                mPageControl.hideActionPanel();
            }
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView...");
            super.onHideCustomView();
            if (customView != null) {
                WebPageContainer.this.removeView(customView);
                customView = null;

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
            }

            if (mPageControl != null) {
                mPageControl.showActionPanel();
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
    };

    public WebPageContainer(Context context) {
        super(context);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }

    @Override
    public void hideProgress() {
        actionLayer.hideProgress();
    }

    protected void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        webView = (EnhancedWebView) super.findViewById(R.id.webview);
        //support fullscreen for HTML5 <video>
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (mPageControl != null) {
                    String suggestedFilename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    Log.i(TAG, "onDownloadStart: suggestedFilename={}", suggestedFilename);
                    mPageControl.onDownloadRequested(url, suggestedFilename, mimetype, contentLength, contentDisposition, userAgent);
                }
            }
        });
        webView.getSettings().setUserAgentString(SdkFactory.getUserAgent());

        actionLayer = (ActionLayer) super.findViewById(R.id.indicator);
        presenter = new WebPagePresenterImpl();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            binderPage = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            binderPage = ((BinderFile) tag).getFirstPage();
        }
        if (binderPage != null) {
            presenter.initialize(binderPage);
        }
        if (mPageControl != null) {
            mPageControl.showActionPanel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        if (null != webView) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.onViewDestroy();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionevent) {
        super.onTouchEvent(motionevent);
        // Return false so our children's onTouch events can handle what is happening.
        return false;
    }

    public Bitmap saveAsBitMap() {
        try {
            webView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED,
                    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
                    MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));
            webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);// 重要
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();
            Bitmap bm = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bm);
            final Paint paint = new Paint();
            int iHeight = bm.getHeight();
            canvas.drawBitmap(bm, 0, iHeight, paint);
            webView.draw(canvas);
            return bm;
        } catch (Exception e) {
            Log.e(TAG, "create map error=" + e.getMessage());
            return null;
        }
    }

    @Override
    public void setProgress(int current, int max) {
        actionLayer.setProgress(current, max);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && !viewCreated && presenter != null) {
            viewCreated = true;
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void showBackground(String path) {
    }

    @Override
    public void showProgress() {
        actionLayer.showProgress();
    }

    @Override
    public void showWebContent(String content, boolean isWebUrl) {
        if (webView != null) {
            webView.init(true);
        }
        if (isWebUrl && !TextUtils.isEmpty(content)) { // url
            content = content.trim();
            String headStr = content.toLowerCase();
            if (!headStr.startsWith("http://") && !headStr.startsWith("https://") && !content.startsWith("intent")) {
                content = "http://" + content;
            }
            if (webView != null) {
                webView.loadUrl(content);
            }

        } else {
            File contentFile = new File(content);
            try {
                String text = FileUtilsCompat.readFileToString(contentFile, "utf-8");
                if (text.length() > 0) {
                    // content not starting with "<" is wrapped in one extra character on each side
                    String rawHTML = "";
                    if (text.startsWith("<")) {
                        rawHTML = text.replaceAll("\\\"", "\"");
                        rawHTML = rawHTML.replaceAll("\\n", "");
                    } else {
                        rawHTML = text.substring(1, text.length() - 1);
                        rawHTML = rawHTML.replaceAll("\\\"", "\"");
                        rawHTML = rawHTML.replaceAll("\\n", "");
                    }
                    Log.d(TAG, "raw html: " + rawHTML);
                    if (webView != null) {
                        webView.loadDataWithBaseURL(null, rawHTML, "text/html", "utf-8", null);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showWebDoc(String path) {
        webView.init(false);
        if (!TextUtils.isEmpty(path)) {

            try {
                File htmlFile = new File(path);
                String htmlText = IOUtilsCompat.toString(htmlFile.toURI(), StandardCharsets.UTF_8);
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // enable mixed content
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                }

                // web doc pages open links through an intent
                if (binderPage.getType() == 20) {
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                            Intent intent;
                            try {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            } catch (URISyntaxException e) {
                                Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());

                                return false;
                            }

                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            try {
                                getContext().startActivity(intent);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());

                                return false;
                            }
                        }
                    });
                }

            } catch (IOException e) {
                Log.e(TAG, "Error when loadWebDoc.", e);
            }

        }
    }

    @Override
    public void showWebEmail(String path) {
        webView.init(false);
        if (!TextUtils.isEmpty(path)) {
            CookieManager cookieManager;
            Uri uri = Uri.parse(path);
            cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            } else {
                cookieManager.setAcceptCookie(true);
            }
            String domain = uri.getHost();
            Log.d(TAG, "showWebEmail: base domain -> {}", domain);
            String c_user = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
            if (!TextUtils.isEmpty(c_user) && !TextUtils.isEmpty(domain)) {
                String cookieValue = new StringBuffer().append("c_user=").append(c_user).append("; Domain=").append(domain).append("; Path=/").toString();
                cookieManager.setCookie(domain, cookieValue);
            }

            String userSessionToken = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserToken();
            if (!TextUtils.isEmpty(userSessionToken) && !TextUtils.isEmpty(domain)) {
                String cookieValue = new StringBuffer().append("token=").append(userSessionToken).append("; Domain=").append(domain).append("; Path=/").toString();
                cookieManager.setCookie(domain, cookieValue);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(getContext());
                CookieSyncManager.getInstance().sync();
            }

            if (webView != null) {
                webView.getSettings().setLoadsImagesAutomatically(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // enable mixed content
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                webView.loadUrl(path);
            }
        }
    }

}
