/*
 * Runs an in-app browser where the user opens a page and then either saves its address or saves a
 * screenshot of a chosen region or of the whole page. show and showForResult pack their inputs
 * into arguments. onCreate unpacks the folder and binder and sets up the presenter, and
 * onCreateView wires the WebView, address bar and buttons, then reopens the last URL stored in
 * GlobalSettings. Tapping clip lays a RectDrawView over the page. Its onSelected callback opens a
 * popup whose buttons route back into onClick, which captures through captureFullPage and hands
 * the bitmap to saveWebClip. The "action_type" argument decides whether results go back to the
 * caller as an Intent or go to the presenter after a share-warning dialog.
 */
package com.belrazo.binder.ui.webclip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.SoftKeyboardListener;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.net.URISyntaxException;

import org.parceler.Parcels;

/**
 * Serves as the click listener for both the toolbar buttons and the snap popup's buttons, and
 * receives selection events from the RectDrawView overlay.
 */
public class WebClipFragment extends MvpFragment<WebClipPresenter> implements
        View.OnClickListener, RectDrawView.OnRectSelectedListener {

    public static final String FRAGMENT_TAG = "WebClipFragment";
    private static final String TAG = "WebClipFragment";
    /**
     * Result Intent extra carrying the bookmarked page URL when the fragment runs in one of the
     * result-returning actions.
     */
    public static final String ARG_WEB_URL = "web_url";
    /**
     * Result Intent extra carrying the saved JPEG path of a clip in the result-returning actions.
     */
    public static final String ARG_WEB_CLIP_PATH = "web_clip_path";
    /**
     * The two action values below, passed as "action_type" by showForResult, make the fragment
     * return an Intent instead of creating files through the presenter.
     */
    public static final String ACTION_CREATE_WEB_CLIP_FOR_FLOW = "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW";
    public static final String ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET = "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET";

    private WebClipPresenter presenter;

    private ImageButton backButton, forwardButton, refreshButton;
    private ImageView clipButton, bookmarkButton;
    private MXClipWebView webView;
    private ProgressBar progressBar;
    private EditText addressEdit;
    private FrameLayout clipLayout;
    /**
     * Last rectangle reported by onSelected and read by Snap Area; its corners may be reversed
     * (left greater than right, or top greater than bottom), which the crop code accounts for.
     */
    private Rect selectedRect;
    /**
     * A new popup is built on every onSelected, so this stays null until the first selection is
     * made.
     */
    private PopupWindow controlPopup;
    private SoftKeyboardListener keyboardListener;

    /**
     * Non-null only while a selection overlay is attached to clipLayout; removeRectView resets it.
     */
    private RectDrawView rectDrawView;
    private ViewGroup rootView;

    /**
     * Destination folder rebuilt from the "BinderFolderVO" argument; it stays null when show got
     * no folder or when the fragment was opened through showForResult.
     */
    private BinderFolder binderFolder = null;

    /**
     * Copies the entities into parcelable VOs under the keys "BinderFolderVO" and "UserBinderVO",
     * which onCreate and getUserBinder read back; a null input leaves its key out of the bundle.
     */
    public static void show(UserBinder userBinder, BinderFolder binderFolder) {
        Bundle arguments = new Bundle();
        if (binderFolder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(binderFolder);
            arguments.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
        }

        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            arguments.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(9), WebClipFragment.class.getName(),
                arguments);
    }

    /**
     * Only "action_type" is packed here, so in this mode no folder or binder is available and the
     * result is handed back through finishWithResult.
     */
    public static void showForResult(Fragment targetFragment, int requestCode, String action) {
        Bundle args = new Bundle();
        args.putString("action_type", action);
        UIDevice.showAdaptiveUIForResult(ApplicationDelegate.getContext(), targetFragment,
                requestCode, Navigator.getActivity(9), WebClipFragment.class.getName(), args, FRAGMENT_TAG);

    }

    /**
     * Dispatches on the view id, covering the toolbar buttons wired in onCreateView and the Snap
     * Area, Snap Page and Cancel buttons wired in onSelected.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.btnForward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.btnRefresh) {
            Log.d(TAG, "onClick: refresh loadUrl={}", webView.getUrl());
            webView.loadUrl(webView.getUrl());
        } else if (id == R.id.btnClip) {
            Log.d(TAG, "clip now");
            startRectSelection();
        } else if (id == R.id.btnBookmark) {
            Log.d(TAG, "bookmark: " + webView.getUrl());
            // In the two result-returning actions the current URL goes straight back to the
            // caller; otherwise the share-warning dialog runs first, and its confirm callback asks
            // the presenter for a URL file titled with the Web_Page string and then closes the UI.
            if (getActionType() != null
                    && (getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET) ||
                    getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_FLOW))) {
                Intent data = new Intent();
                data.putExtra(ARG_WEB_URL, webView.getUrl());
                finishWithResult(data);
            } else {
                AndroidUtils.checkIfShowShareFileWarningDialog(getContext(), true, getUserBinder(), binderFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            presenter.createUrlFile(webView.getUrl(), binderFolder, ApplicationDelegate.getString(R.string.Web_Page));
                        }

                        UIDevice.destroyAdaptiveUI(getActivity());
                    }
                });
            }
        } else if (id == R.id.btnSnapArea) {
            Log.d(TAG, "Snap Area");

            // The full capture is laid out from the page top, while the selection is in on-screen
            // view coordinates, so the current scroll is added to the vertical origin. For
            // example, a selection top of 200 with scrollY 1000 crops from row 1200. When the
            // selection was dragged backwards, the smaller edge becomes the origin and the size
            // uses absolute values.
            Bitmap full = captureFullPage(webView);
            int deltaX = 0;
            int deltaY = 0;
            deltaX = selectedRect.left - webView.getLeft();
            if (selectedRect.left > selectedRect.right) {
                deltaX = selectedRect.right - webView.getLeft();
            }
            deltaY = selectedRect.top + webView.getScrollY();
            if (selectedRect.top > selectedRect.bottom) {
                deltaY = webView.getScrollY() + selectedRect.bottom;
            }
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(full, deltaX, deltaY,
                        Math.abs(selectedRect.width()), Math.abs(selectedRect.height()));
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "onClick: error={}", e.getMessage());
                bitmap = Bitmap.createBitmap(Math.abs(selectedRect.width()), Math.abs(selectedRect.height()),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
            }

            if (bitmap != null) {
                Log.d(TAG, "onClick: save bitmap");
                saveWebClip(bitmap);
            }
            // The page capture is only a source for the crop, so it is recycled once the cropped
            // copy exists.
            if (full != null) {
                Log.d(TAG, "onClick: recycle source image");
                full.recycle();
            }

            removeRectView();

            controlPopup.dismiss();

        } else if (id == R.id.btnSnapPage) {
            Log.d(TAG, "Snap Page");

            // The whole capture is saved as it is; saveWebClip recycles it once the result is
            // returned or the dialog is confirmed.
            Bitmap bitmap = captureFullPage(webView);
            if (bitmap != null) {
                saveWebClip(bitmap);
            }

            removeRectView();

            controlPopup.dismiss();
        } else if (id == R.id.btnCancel) {
            removeRectView();

            controlPopup.dismiss();
        }
    }

    /**
     * Rebuilds the folder and binder from their VOs and creates the presenter here, before any
     * view exists; the binder, or null when absent, is passed to the presenter's initialize.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBinder userBinder = null;
        if (getArguments() != null) {
            BinderFolderVO folderVO =
                    Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
            if (folderVO != null) {
                binderFolder = folderVO.toBinderFolder();
            }

            UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (userBinderVO != null) {
                userBinder = userBinderVO.toUserBinder();
            }
        }
        presenter = new WebClipPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_webclip, container, false);

        webView = (MXClipWebView) view.findViewById(R.id.webview);
        rootView = (ViewGroup) view;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        clipButton = (ImageView) view.findViewById(R.id.btnClip);
        bookmarkButton = (ImageView) view.findViewById(R.id.btnBookmark);


        backButton = (ImageButton) view.findViewById(R.id.btnBack);
        forwardButton = (ImageButton) view.findViewById(R.id.btnForward);
        refreshButton = (ImageButton) view.findViewById(R.id.btnRefresh);

        addressEdit = (EditText) view.findViewById(R.id.txtAddress);

        clipLayout = (FrameLayout) view.findViewById(R.id.clipFrameLayout);

        clipButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // Bookmark starts disabled and is enabled only when a page finishes loading or an address
        // is submitted; load errors disable it again.
        setButtonEnabled(bookmarkButton, false);

        // Cookies are accepted, and third-party cookies for this WebView are enabled only on API
        // 21 and later, where that call exists.
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                Log.d(TAG, "onPageFinished, url={}, webView url={}", url, WebClipFragment.this.webView.getUrl());

                setButtonEnabled(bookmarkButton, true);

                addressEdit.setText(url);

                AndroidUtils.hideSoftKeyboard(addressEdit.getContext(),addressEdit);

                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    GlobalSettings.write("WEB_CLIP_LAST_URL", url);
                }

                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted(), url={}, webView url={}", url, WebClipFragment.this.webView.getUrl());

                addressEdit.setText(url);
                super.onPageStarted(webView, url, favicon);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView webView,
                                        WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setButtonEnabled(bookmarkButton, false);
                    if (error != null && !TextUtils.isEmpty(error.getDescription())) {
                        showClearTextError(error.getDescription().toString());
                    }
                }
            }

            @Override
            @SuppressLint("Override")
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if(MXProxyInfoUtil.getInstance().getProxy() != null && TextUtils.equals(
                        MXProxyInfoUtil.getInstance().getProxy().proxy, host))
                    handler.proceed(MXProxyInfoUtil.getInstance().getProxy().name,
                            MXProxyInfoUtil.getInstance().getProxy().pass);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading, url={}, currUrl={}", url, webView.getUrl());
                if (url == null) {
                    return false;
                }

                if (url.equalsIgnoreCase(webView.getUrl())) {
                    WebClipFragment.this.webView.clearCache(true);
                    return false;
                } else if (url.startsWith("http:") || url.startsWith("https:")
                        || url.startsWith("ftp:")) {
                    webView.loadUrl(url);
                    return true;
                } else {
                    return handleExternalUrl(webView, url);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    setButtonEnabled(bookmarkButton, false);
                    showClearTextError(description);
                }
            }
        });

        // Full-screen content from the page, such as video, is shown by adding its view over
        // rootView; customView and customViewCallback track the one currently shown.
        webView.setWebChromeClient(new WebChromeClient() {
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public Bitmap getDefaultVideoPoster() {
                Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onHideCustomView() {
                Log.d(TAG, "onHideCustomView...");
                super.onHideCustomView();

                if (customView != null) {
                    rootView.removeView(customView);
                    customView = null;
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView...");
                super.onShowCustomView(view, callback);

                if (customViewCallback != null) {
                    callback.onCustomViewHidden();
                } else {
                    customView = view;
                    rootView.addView(customView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    customViewCallback = callback;
                }
            }
        });

        // Reopens the page stored by onPageFinished; with nothing stored, the address bar and
        // WebView are left empty.
        String url = GlobalSettings.read("WEB_CLIP_LAST_URL", "");
        if (!TextUtils.isEmpty(url)) {
            addressEdit.setText(url);
            Log.d(TAG, "onCreateView, load saveUrl={}", url);
            webView.loadUrl(url);
        }

        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String url = textView.getText().toString();
                if (!url.toLowerCase().trim().startsWith("http")) {
                    url = "https://" + url;
                }
                Log.d(TAG, "onCreateView, onEditorAction, loadUrl={}", url);

                setButtonEnabled(bookmarkButton, true);
                webView.loadUrl(url);

                AndroidUtils.hideSoftKeyboard(textView.getContext(),textView);
                return true;
            }
        });

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Clip and bookmark are hidden while the soft keyboard is up and shown again when it
        // closes; onDestroyView removes this listener.
        keyboardListener = SoftKeyboardListener.setListener(getActivity(), new SoftKeyboardListener.OnSoftKeyboardChangeListener() {
            @Override
            public void onKeyboardHide(int height) {
                clipButton.setVisibility(View.VISIBLE);
                bookmarkButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardShow(int height) {
                clipButton.setVisibility(View.GONE);
                bookmarkButton.setVisibility(View.GONE);
            }

        });

        return view;
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardListener != null) {
            keyboardListener.removeGlobalLayoutListener();
        }
        if (controlPopup != null && controlPopup.isShowing()) {
            controlPopup.dismiss();
        }
    }

    @Override
    public void onSelected(Rect rect) {
        Log.d(TAG, "Rect = " + rect);
        selectedRect = rect;
        controlPopup = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_clip_control, null);
        controlPopup.setContentView(view);
        controlPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        controlPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        controlPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        controlPopup.setOutsideTouchable(false);
        controlPopup.setFocusable(false);

        // The popup is measured unconstrained first so that its width and height are known for
        // positioning before it is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int offsetLeft = (rect.right + rect.left - view.getMeasuredWidth()) / 2;
        int offsetTop = rect.top - rectDrawView.ballHeight / 2;
        if (offsetTop < view.getMeasuredHeight() / 2) {
            offsetTop = view.getMeasuredHeight() / 2;
        }
        controlPopup.showAtLocation(webView, Gravity.LEFT | Gravity.TOP, offsetLeft, offsetTop);

        view.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        view.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);


    }

    @Override
    public void onStartMove() {
        if (controlPopup != null && controlPopup.isShowing()) {
            controlPopup.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_webclip);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Replaces any existing overlay with a new full-size RectDrawView, confined to the WebView's
     * frame within its parent, then initialises its rectangle.
     */
    private void startRectSelection() {
        removeRectView();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rectDrawView = new RectDrawView(getActivity());
        clipLayout.addView(rectDrawView, lp);
        rectDrawView.setOnRectSelectedListener(this);
        Rect bounds = new Rect(webView.getLeft(), webView.getTop(), webView.getRight(), webView.getBottom());

        rectDrawView.setBounds(bounds);

        rectDrawView.initRect();

    }

    /**
     * Returns null when there are no arguments or no "action_type" key, which is why callers
     * null-check before calling equals.
     */
    private String getActionType() {
        if (getArguments() == null)
            return null;

        return getArguments().getString("action_type");
    }

    /**
     * Rebuilds the binder from the arguments on every call instead of keeping the one built in
     * onCreate, and returns null when no "UserBinderVO" was packed.
     */
    private UserBinder getUserBinder() {
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            return userBinderVO.toUserBinder();
        }

        return null;
    }

    /**
     * Does nothing when no overlay is attached; otherwise it dismisses any popup still showing and
     * detaches the overlay.
     */
    private void removeRectView() {
        if (rectDrawView != null) {

            if (controlPopup != null && controlPopup.isShowing()) {
                controlPopup.dismiss();
            }

            clipLayout.removeView(rectDrawView);
            rectDrawView = null;
        }
    }

    /**
     * The clip is named after the current date and time, formatted with the system's 12 or 24 hour
     * setting, and written as a JPEG plus a thumbnail into temp files. The thumbnail name formats
     * the time a second time, with a "Thumb_" prefix. If either path comes back empty, an error
     * toast is shown and nothing is returned or created.
     */
    private void saveWebClip(final Bitmap bitmap) {
        int formatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL | AndroidUtils.getSystemHourFormat(getActivity());
        String clipName = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), formatFlags);
        final String imagePath = BitmapHelper.saveImage(bitmap, false, Bitmap.CompressFormat.JPEG, ImageUtil.createTempImageFile(clipName));
        final String thumbImagePath = BitmapHelper.createThumbnailImage(bitmap, 0,
                ImageUtil.createTempImageFile("Thumb_" +
                        DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), formatFlags)));
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(thumbImagePath)) {
            Log.e(TAG, "Can't process the bitmap for webclip.");
            Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
        } else {
            // In the result-returning actions only the full image path goes back to the caller,
            // and the bitmap is recycled before finishing.
            if (getActionType() != null && (getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_LIVE_MEET) ||
                    getActionType().equals(ACTION_CREATE_WEB_CLIP_FOR_FLOW))) {
                Intent data = new Intent();
                data.putExtra(ARG_WEB_CLIP_PATH, imagePath);
                bitmap.recycle();
                finishWithResult(data);
            } else {
                // Otherwise the bitmap stays alive until the user confirms the share warning. The
                // confirm callback reads the saved image's dimensions from the file, passes them
                // with both paths to the presenter, and then recycles the bitmap and closes the
                // UI.
                AndroidUtils.checkIfShowShareFileWarningDialog(getContext(), true, getUserBinder(), binderFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            Pair<Integer, Integer> size = ImageUtil.getImageSize(imagePath);
                            presenter.createImageFile(binderFolder, imagePath, null, size.first,
                                    size.second, thumbImagePath, null);
                        }
                        bitmap.recycle();
                        UIDevice.destroyAdaptiveUI(getActivity());
                    }
                });
            }
        }
    }

    private void finishWithResult(Intent intent) {
        // A null Intent maps to RESULT_CANCELED; both callers pass a new Intent, so they always
        // finish with RESULT_OK.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), (intent == null) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
    }

    /**
     * Text starting with http, https or ftp is left to the WebView by returning false. Any other
     * URL is parsed as an intent URI and launched. The method returns true even when parsing fails
     * or no activity handles the intent, so the WebView never tries to load that scheme itself;
     * failures are only logged.
     */
    private boolean handleExternalUrl(WebView view, String url) {

        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
            return false;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Only let the page open browsable activities, never a chosen component
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            getContext().startActivity(intent);

        } catch (URISyntaxException urise) {
            Log.e(TAG, "URISyntaxException: " + urise.getLocalizedMessage());
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "ActivityNotFoundException: " + anfe.getLocalizedMessage());
        }

        return true;
    }

    /**
     * Works only when the state actually changes. The disabled tint multiplies each colour channel
     * by zero and adds button_text_disabled, so every pixel takes that colour while keeping its
     * alpha; enabling clears the filter.
     */
    private void setButtonEnabled(ImageView button, boolean enable) {
        if (button.isEnabled() != enable) {
            button.setEnabled(enable);

            ColorFilter grey = new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(R.color.button_text_disabled));

            button.setColorFilter(enable ? null : grey);

        }
    }

    /**
     * Sizes the bitmap to the content height scaled to view pixels, so content 2000 tall at scale
     * 1.5 gives 3000. It then scrolls the WebView slice by slice from the bottom up and draws each
     * screen-high slice clipped to its band. For a height of 2500 and a screen of 1000, slices
     * start at 1500, 500 and finally 0. The original scroll position is restored afterwards.
     */
    private Bitmap captureFullPage(WebView webView) {
        int top = webView.getScrollY();
        int height = (int) (webView.getContentHeight() * webView.getScale());
        // When the WebView reports no content height or width, values from
        // AndroidUtils.getWidthAndHeight are used instead.
        if (height ==0)
            height = AndroidUtils.getWidthAndHeight(getActivity())[0];

        int width = (webView.getWidth() == 0 ? AndroidUtils.getWidthAndHeight(getActivity())[1] : webView.getWidth());
        int screenHeight = webView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        while (height > 0) {
            // Once less than a screen height remains, the last slice starts at the top; it
            // overlaps the slice above, which is simply redrawn.
            if (height < screenHeight) {
                height = 0;
            } else {
                height -= screenHeight;
            }

            canvas.save();
            canvas.clipRect(0, height, width, height + screenHeight);

            webView.scrollTo(0, height);
            webView.draw(canvas);

            canvas.restore();
        }

        webView.scrollTo(0, top);

        return bitmap;
    }

    /**
     * Shows a dialog only for errors whose description contains CLEARTEXT_NOT_PERMITTED, the code
     * WebView reports when plain-HTTP traffic is blocked by the app's network security config;
     * other errors are only logged.
     */
    private void showClearTextError(String description) {
        Log.d(TAG, "checkClearTextError: description={}", description);

        if (!TextUtils.isEmpty(description) && description.indexOf("CLEARTEXT_NOT_PERMITTED") >= 0) {
            BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());

            String msg = getResources().getString(R.string.Unable_To_Load_Msg);
            builder.setTitle(R.string.Unable_To_Load)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, (dialog, i) -> {
                    });
            // The dialog can be closed only through its OK button, which simply dismisses it.
            builder.setCancelable(false);
            builder.show();

        }
    }
}
