/*
 * Hosts a WebView that opens a quick-link URL, optionally POSTing a token, and lets the user clip
 * a selected region or the whole page into a JPEG that the presenter uploads to a chat. onCreate
 * reads the intent extras, configures the WebView and its clients, and only then creates the
 * presenter, which reports back through the View methods (progress, errors, pin and sent
 * messages). Clip mode lays a RectDrawView over the container; a finished selection opens a
 * control popup whose buttons go through onClick into captureWebView and saveClip.
 * Device-permission requests from pages are accepted only from the link's origin and are run one
 * at a time through a queue drained by a main-thread handler. File-chooser and chat-selection
 * results return through onActivityResult by request code, and orientation stays locked while
 * clipping or while system rotation is off.
 */
package com.belrazo.mepsdk.quicklink;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.ScreenRotationObserver;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.StatusBarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.MXClipWebView;
import com.belrazo.binder.ui.webclip.RectDrawView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.share.SelectChatActivity;
import com.belrazo.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

import org.apache.commons.io.FilenameUtils;
import org.parceler.Parcels;

import qiu.niorgai.StatusBarCompat;

/**
 * Acts as the presenter's view, receives selection callbacks from RectDrawView, and is the single
 * click listener for the clip popup buttons and the menu header's back and forward buttons.
 */
public class QuickLinkBrowser extends BaseActivity
        implements RectDrawView.OnRectSelectedListener,
        View.OnClickListener,
        QuickLinkContract.View {

    private static final String TAG = "QuickLinkBrowser";

    /**
     * Created when the activity is constructed; the camera option of the file chooser writes into
     * this file, so onActivityResult treats its existence as "a photo was taken", and
     * onShowFileChooser deletes any earlier copy before each launch.
     */
    private File tempImageFile = PageSourceHelper.createTempImageFile("browser_picture");
    private MXClipWebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView titleView;
    private FrameLayout container;
    private RectDrawView rectDrawView;

    /**
     * True from toggleClipMode entering clip mode until resetClipping; updateOrientation reads it
     * to keep the screen locked while a selection is on screen.
     */
    private boolean clipping = false;
    /**
     * Set by onSelected in overlay coordinates; the corners may be reversed (left greater than
     * right) when the user drags backwards, which onClick normalises.
     */
    private Rect selectionRect;
    private PopupWindow clipControlPopup;
    /**
     * Set to null in onDestroy, so late callbacks such as the snackbar's View action or the upload
     * dialog listener check it before use.
     */
    private QuickLinkContract.Presenter presenter;

    /**
     * When empty, saveClip first asks the user to pick a chat; when set, the clip goes straight to
     * this chat, and showSentSuccess offers no View action.
     */
    private String chatId;
    /**
     * savedImagePath and thumbnailPath are written by saveClip and read again in onActivityResult
     * once the chat picker returns, so they have to outlive that round trip.
     */
    private String savedImagePath;
    private String thumbnailPath;

    /**
     * Builds the launch intent for a link; this builder sets only the "data" extra, so folder,
     * chatId, action and jwt read by onCreate stay absent when it is used.
     */
    public static Intent getStartIntent(Context context, QuickLinkData link) {
        Intent intent = new Intent(context, QuickLinkBrowser.class);
        // An Application context has no task of its own, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("data", link);
        return intent;
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 100 comes back from startSelectChat and 132 from the chooser launched in
        // onShowFileChooser; any other code goes to the base class.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked chat arrives as a parceled UserBinderVO under "data"; the clip
                    // saved earlier by saveClip is then uploaded to it with the image's width and
                    // height read from the file.
                    UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(data.getParcelableExtra("data"));
                    if (userBinderVO != null && presenter != null) {
                        Pair<Integer, Integer> size = ImageUtil.getImageSize(savedImagePath);
                        presenter.createImageFile(userBinderVO.toUserBinder(), folder, savedImagePath,
                                null, size.first, size.second, thumbnailPath, null);
                    }
                }
                break;
            case 132:
                // The WebView's file input stays pending until its callback is answered: a cancel
                // answers null, and OK answers the camera file if one was written or otherwise the
                // Uri the picker returned.
                if (filePathCallback != null) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        filePathCallback.onReceiveValue(null);
                    } else if (resultCode == Activity.RESULT_OK) {
                        if (tempImageFile.exists()) {
                            filePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(tempImageFile)});
                        } else {
                            filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                        }
                    }
                    // Clearing the callback marks that no chooser is pending, so onShowFileChooser
                    // will not answer it a second time.
                    filePathCallback = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when the WebView has no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Snap Area renders the whole page content into one bitmap, then crops the selection out
        // of it.
        if (id == R.id.btnSnapArea) {
            Log.d(TAG, "Snap Area");
            Bitmap sourceBitmap = captureWebView(webView);
            Bitmap destBitmap = null;
            // The crop origin is the smaller corner of the selection. Example: left 300, right 100
            // and a WebView left of 0 give x = 100, and the width is |100 - 300| = 200.
            int x = selectionRect.left - webView.getLeft();
            if (selectionRect.left > selectionRect.right) {
                x = selectionRect.right - webView.getLeft();
            }
            // The capture starts at the top of the content while the selection is in viewport
            // coordinates, so the scroll offset is added. Example: top 150 with scrollY 800 gives
            // y = 950.
            int y = selectionRect.top + webView.getScrollY();
            if (selectionRect.top > selectionRect.bottom) {
                y = selectionRect.bottom + webView.getScrollY();
            }
            // Bitmap.createBitmap throws IllegalArgumentException when the crop reaches outside
            // the source; the clip then becomes a plain white bitmap of the selection's size.
            try {
                destBitmap = Bitmap.createBitmap(sourceBitmap,
                        x,
                        y,
                        Math.abs(selectionRect.width()),
                        Math.abs(selectionRect.height()));
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "onClick: error={}", e.getMessage());
                destBitmap = Bitmap.createBitmap(Math.abs(selectionRect.width()), Math.abs(selectionRect.height()),
                        Bitmap.Config.ARGB_8888);
                destBitmap.eraseColor(Color.WHITE);
            }
            if (destBitmap != null) {
                Log.d(TAG, "onClick: save bitmap");
                saveClip(destBitmap);
            }
            // The full-page source is released once the crop has been handed to saveClip.
            if (sourceBitmap != null) {
                Log.d(TAG, "onClick: recycle source image");
                sourceBitmap.recycle();
            }
            // Both snap actions leave clip mode, which removes the overlay and lets
            // updateOrientation unlock rotation.
            exitClipMode();
        } else if (id == R.id.btnSnapPage) {
            Log.d(TAG, "Snap Page");
            // Snap Page saves the full capture without cropping; saveClip recycles it once both
            // files are written.
            Bitmap sourceBitmap = captureWebView(webView);
            if (sourceBitmap != null) {
                saveClip(sourceBitmap);
            }
            exitClipMode();
        } else if (id == R.id.btnCancel) {
            exitClipMode();
        } else if (id == R.id.btn_back) {
            goBack();
        } else if (id == R.id.btn_forward) {
            goForward();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged()");
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById lookups below.
        super.setContentView(R.layout.wl_activity_quicklink_browser);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FAFAFA"));
        StatusBarUtil.changeToLightStatusBar(this);

        // Runs before the first load with clipping still false, so the orientation depends only on
        // the system rotation setting.
        updateOrientation();

        // Must exist before setupWebView, because the download listener and the chrome client
        // request permissions through it.
        permissionHelper = PermissionHelper.fromActivity(this);

        rootLayout = (ConstraintLayout) findViewById(R.id.root);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The close icon finishes the activity at once, unlike onBackPressed, which walks the page
        // history first.
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The action bar title is hidden; titleView carries the page host instead, set by
        // updateTitleFromUrl.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        titleView = findViewById(R.id.tv_quick_links_title);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Rebuilds the progress drawable: the background layer becomes fully transparent and the
        // progress layer is tinted with the branding colour filter. Layers are taken by fixed
        // index, so this relies on background being layer 0 and progress layer 1.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        int numberDrawables = layerDrawable.getNumberOfLayers();
        Drawable d[] = new Drawable[numberDrawables];
        //rebuild progress drawable with branding color
        for (int i = 0; i < numberDrawables; i++) {
            int id = layerDrawable.getId(i);
            if (id == android.R.id.background) {
                d[i] = layerDrawable.getDrawable(0);
                d[i].setAlpha(0);
            } else if (id == android.R.id.progress) {
                Drawable layer = layerDrawable.getDrawable(1);
                layer.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                d[i] = layer;
            }
        }
        // A new LayerDrawable built from the adjusted layers replaces the original one.
        layerDrawable = new LayerDrawable(d);
        progressBar.setProgressDrawable(layerDrawable);
        container = (FrameLayout) findViewById(R.id.container);
        webView = (MXClipWebView) findViewById(R.id.browser);
        // The clients have to be installed before the first load so that page-start, progress and
        // error callbacks also fire for it.
        setupWebView();

        Intent intent = getIntent();
        if (intent != null) {
            // Compared in saveClip to decide whether the clip is returned to the caller instead of
            // uploaded.
            action = intent.getStringExtra("action");

            // The folder extra is optional; folder stays null without it and is passed as is to
            // presenter.createImageFile.
            BinderFolderVO binderFolderVO = Parcels.unwrap(intent.getParcelableExtra("folder"));
            if (binderFolderVO != null) {
                folder = binderFolderVO.toBinderFolder();
            }
            chatId = intent.getStringExtra("chatId");
            quickLinkData = (QuickLinkData) intent.getParcelableExtra("data");
            String jwt = intent.getStringExtra("jwt");
            Log.i(TAG, "onCreate: link={}", quickLinkData);
            // Nothing is loaded when the link or its URL is missing; the presenter is still
            // created below.
            if (quickLinkData != null && !TextUtils.isEmpty(quickLinkData.getUrl())) {
                setTitle(quickLinkData.getUrl());
                // With a token, the cache is cleared and the URL is POSTed a form body of the form
                // t=<token> encoded as UTF-8. Example: token "abc" sends the bytes of "t=abc";
                // without a token a plain GET is made.
                if (!TextUtils.isEmpty(jwt)) {
                    webView.clearCache(true);
                    String postData = String.format("t=%s", jwt);
                    webView.postUrl(quickLinkData.getUrl(), postData.getBytes(StandardCharsets.UTF_8));
                } else {
                    webView.loadUrl(quickLinkData.getUrl());
                }
            }
        }

        // Created last, so every view the presenter calls back into already exists; chatId may be
        // null here.
        presenter = new QuickLinkPresenterImpl();
        presenter.initialize(chatId);
        presenter.onViewCreate(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quicklink_browser, menu);
        // The clip item is shown only when files may be added, link data exists and its
        // isShow_screenshot value is 0; while the ACL manager is null, the visibility from the
        // menu resource is kept.
        MenuItem clipItem = menu.findItem(R.id.menu_item_clip);
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            clipItem.setVisible(MXUIFeatureConfig.canAddFile()
                    && quickLinkData != null
                    && quickLinkData.isShow_screenshot() == 0);
        }

        // The overlay item uses a custom action view whose click opens the popup built in showMenu
        // instead of going through onOptionsItemSelected.
        View view = menu.findItem(R.id.menu_item_overlay).getActionView();
        menuActionView = view;

        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu(v);
                }
            });
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Tears down the WebView, releases the presenter, and drops pending handler messages so
        // that no queued permission request runs after destruction.
        if (webView != null) {
            webView.destroy();
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        MXProgressHUD.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        // Closes both popups before the window goes away and tells the presenter the view is gone;
        // the presenter's full cleanup happens later in onDestroy.
        if (clipControlPopup != null && clipControlPopup.isShowing()) {
            clipControlPopup.dismiss();
        }
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clip item needs handling here; the overflow actions are in the custom popup
        // menu.
        if (item.getItemId() == R.id.menu_item_clip) {
            toggleClipMode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                checkNextPermission();
                break;
            }
        }
    }

    @Override
    public void onSelected(Rect selectionRect) {
        this.selectionRect = selectionRect;
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_clip_control, null);

        clipControlPopup = new PopupWindow(this);
        clipControlPopup.setContentView(view);
        clipControlPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        clipControlPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        clipControlPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither focusable nor outside-touchable, so touches outside the popup still reach
        // RectDrawView and the selection can be adjusted.
        clipControlPopup.setOutsideTouchable(false);
        clipControlPopup.setFocusable(false);

        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // centring below needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Centres the popup horizontally over the selection. Example: left 100, right 500 and a
        // popup width of 200 give (600 - 200) / 2 = 200, so the popup spans 200 to 400 around the
        // centre at 300.
        int offsetX = (selectionRect.right + selectionRect.left - view.getMeasuredWidth()) / 2;
        // Places the popup above the top handle, then clamps it to at least half its own height.
        // Example: top 20, ballHeight 40 and a popup height of 80 give 0, which is raised to 40.
        int offsetY = selectionRect.top - rectDrawView.ballHeight / 2;
        if (offsetY < view.getMeasuredHeight() / 2) {
            offsetY = view.getMeasuredHeight() / 2;
        }
        // Show the popup window.
        clipControlPopup.showAtLocation(webView, Gravity.TOP | Gravity.LEFT, offsetX, offsetY);
        // All three buttons route to this activity's onClick.
        view.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        view.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the activity is visible, a change to the system rotation setting re-runs
        // updateOrientation; onStop unregisters the observer.
        rotationObserver.registerObserver(getContentResolver());
    }

    @Override
    public void onStartMove() {
        // Hide the clip control popup while the selection is being moved.
        if (clipControlPopup != null && clipControlPopup.isShowing()) {
            clipControlPopup.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        rotationObserver.unregisterObserver(getContentResolver());
    }

    @Override
    public void showContentSizeNotAllowed() {
        // The limit from the file entry options is formatted for display inside the alert text.
        String maxSize = MXFileUtil.formatFileSize(MXUIFeatureConfig.getFileEntryOptions().getMaxFileSize());
        MXAlertDialog.showAlert(this, getString(R.string.file_size_not_allowed, maxSize),
                new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void showContentTypeNotAllowed() {
        MXAlertDialog.showAlert(this, getString(R.string.file_type_not_allowed),
                new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPinMessage(boolean isPin) {
        // Reports the result of togglePin, so the text matches the pin or unpin action that was
        // requested.
        SnackbarUtil.show(rootLayout, isPin ? R.string.Pinned_item_added : R.string.Pinned_item_removed, Snackbar.LENGTH_LONG);
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(this);
    }

    @Override
    public void showSentSuccess(final BinderObject binderObject) {
        // The snackbar is anchored to the snackBarPlacement view, not to rootLayout.
        Snackbar sb = Snackbar.make(findViewById(R.id.snackBarPlacement), R.string.Screenshot_sent, Snackbar.LENGTH_LONG)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                    }
                });
        // The View action is offered only when the user picked the chat in this session (no
        // chatId) and the created object is known; it asks the presenter to open that chat and
        // closes the browser.
        if (TextUtils.isEmpty(chatId) && binderObject != null) {
            sb.setActionTextColor(OrgBranding.getInstance().getBrandingColor());
            sb.setAction(R.string.View, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (presenter != null) {
                        presenter.openChat(binderObject.getObjectId());
                    }
                    QuickLinkBrowser.this.finish();
                }
            });
        }
        sb.show();
    }

    /**
     * Supplies the popup menu rows; each row's id comes from MenuItemData.itemId, which the click
     * listener in showMenu dispatches on.
     */
    private class MenuAdapter extends BaseAdapter {
        private List<MenuItemData> items;

        public MenuAdapter(List<MenuItemData> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the item's own id (1000, 1001 or 1002) instead of the position, so the click
            // listener's id argument selects the action.
            return items.get(position).itemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views through a tag-held ViewHolder, so each row is inflated
            // only once.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.quick_link_menu_item, null);
                holder.nameView = convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder.nameView != null) {
                holder.nameView.setText(items.get(position).titleRes);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
        }
    }

    /**
     * Wraps chatId in a BinderObject to get the UserBinder that the share-warning check in
     * saveClip needs.
     */
    private UserBinder buildUserBinder() {
        BinderObject object = new BinderObject();
        object.setObjectId(chatId);
        return object.getUserBinder();
    }

    private void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Clears every trace of clip mode. clipping is reset before updateOrientation, otherwise the
     * orientation would stay locked.
     */
    private void resetClipping() {
        if (clipControlPopup != null && clipControlPopup.isShowing()) {
            clipControlPopup.dismiss();
        }
        if (rectDrawView != null) {
            container.removeView(rectDrawView);
            rectDrawView = null;
        }
        clipping = false;
        updateOrientation();
    }

    private void goBack() {
        dismissMenu();
        if (webView != null) {
            webView.goBack();
        }
    }

    private void exitClipMode() {
        resetClipping();
        if (clipControlPopup != null && clipControlPopup.isShowing()) {
            clipControlPopup.dismiss();
        }
    }

    /**
     * With the control popup showing, the menu item leaves clip mode; otherwise it discards any
     * existing overlay (for example one whose popup was hidden by onStartMove) and starts a fresh
     * selection.
     */
    private void toggleClipMode() {
        if (clipControlPopup != null && clipControlPopup.isShowing()) {
            exitClipMode();
        } else {
            resetClipping();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rectDrawView = new RectDrawView(this);
            container.addView(rectDrawView, layoutParams);
            rectDrawView.setOnRectSelectedListener(this);
            // The selection is bounded by the WebView's edges in its parent's coordinates, so it
            // cannot leave the page area.
            Rect rect = new Rect(webView.getLeft(), webView.getTop(), webView.getRight(), webView.getBottom());
            rectDrawView.setBounds(rect);
            rectDrawView.initRect();
            // Orientation is locked during selection, which keeps selectionRect valid against the
            // layout it was drawn on.
            clipping = true;
            updateOrientation();
        }
    }

    private void goForward() {
        dismissMenu();
        if (webView != null) {
            webView.goForward();
        }
    }

    /**
     * Opens the link's original URL, not the current page, through UIDevice.openURL; a malformed
     * URL is only logged. quickLinkData must be non-null here.
     */
    private void openInBrowser() {
        dismissMenu();
        if (!TextUtils.isEmpty(quickLinkData.getUrl())) {
            try {
                UIDevice.openURL(this, new URL(quickLinkData.getUrl()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides between pin and unpin from an empty pin id, the same test showMenu uses to label the
     * item; the presenter reports the outcome through showPinMessage, and the item click listener
     * closes the menu.
     */
    private void togglePin() {
        BinderFile binderFile = new BinderFile();
        binderFile.setObjectId(quickLinkData.getBoard_id());
        binderFile.setId(quickLinkData.getObject_id());
        boolean pin = TextUtils.isEmpty(binderFile.getPinId());
        presenter.updatePinStatus("file", quickLinkData.getObject_id(), pin, quickLinkData.getBoard_id());
    }

    private void reloadPage() {
        dismissMenu();
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Pairs the string resource shown in a menu row with the id that the click listener dispatches
     * on.
     */
    public class MenuItemData {
        int titleRes;
        int itemId;

        public MenuItemData(int titleRes, int itemId) {
            this.titleRes = titleRes;
            this.itemId = itemId;
        }
    }

    /**
     * Locks the current orientation while clipping or while system rotation is off, and follows
     * the sensor otherwise; the current value is checked first so an unchanged value is not
     * requested again.
     */
    private void updateOrientation() {
        boolean isRotationOn = AndroidUtils.isRotationOn(this);
        Log.d(TAG, "setScreenOrientation(), isRotationOn={}, mIsClipping={}", isRotationOn, clipping);
        if (clipping || !isRotationOn) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // Cookies are accepted, and from API 21 third-party cookies too; mixed content is always
        // allowed, so https pages can load http subresources.
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Pages may use file and content URLs, but file URLs may not read other files or reach
        // other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Media may play without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(false);

        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (permissionHelper != null) {
                final int requestCode = 20160;
                permissionHelper.checkAndRequestPermissions(this, requestCode, requestCode1 -> {
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    StringBuffer fileName = new StringBuffer();
                    fileName.append(FilenameUtils.getBaseName(url));
                    if (!TextUtils.isEmpty(extension)) {
                        fileName.append('.').append(extension);
                    }
                    Log.d(TAG, "onDownloadStart: fileName={}", fileName);
                    Uri webUri = Uri.parse(url);
                    DownloadUtils.download(this, webUri, fileName.toString());
                });
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both page start and page finish refresh the host in the title, since redirects
                // can change the URL between them.
                updateTitleFromUrl();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                updateTitleFromUrl();
                // The bar is shown as a load starts; onProgressChanged hides it again at 100.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload reports errors from API 23 on, and the older overload below
                // reports them only before API 23, so each error reaches showClearTextError only
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null) {
                    if (!TextUtils.isEmpty(error.getDescription()))
                        showClearTextError(error.getDescription().toString());
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // HTTP auth is answered with the configured proxy's name and password, and only
                // when the challenging host equals that proxy host.
                if ((MXProxyInfoUtil.getInstance().getProxy() != null) && TextUtils.equals(MXProxyInfoUtil.getInstance().getProxy().proxy, host)) {
                    handler.proceed(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading, url={}, currUrl={}", url, view.getUrl());
                // Returning false lets the WebView handle the load itself.
                if (url == null) {
                    return false;
                }
                // A URL equal to the current one (ignoring case) clears the cache and lets the
                // WebView reload it.
                if (url.equalsIgnoreCase(view.getUrl())) {
                    webView.clearCache(true);
                    return false;
                }

                // Web and ftp URLs are loaded in this WebView; returning true means the default
                // handling is skipped.
                if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ftp:")) {
                    view.loadUrl(url, null);
                    return true;
                }
                // Every other scheme is handed to other apps as an intent.
                return handleCustomScheme(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    showClearTextError(description);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public Bitmap getDefaultVideoPoster() {
                Log.i(TAG, "=======create a default bitmap, when get the default resource null on 8.0+=======");
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Log.d(TAG, "onGeolocationPermissionsShowPrompt: ");
                // Locations asked for by other origins are refused at once. For the link's origin
                // the request is queued, and once permission is granted the queue advances and the
                // origin is allowed without being remembered.
                if (!isLinkOrigin(Uri.parse(origin))) {
                    if (callback != null) callback.invoke(origin, false, false);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Runnable re = () -> permissionHelper.checkAndRequestPermissions(QuickLinkBrowser.this, 20180, requestCode -> {
                        checkNextPermission();
                        if (callback != null) callback.invoke(origin, true, false);
                    });
                    enqueuePermission(re);
                }
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Log.d(TAG, "onPermissionRequest: ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Pages from another origin are denied; a request listing no resources gets no
                    // answer here.
                    if (!isLinkOrigin(request.getOrigin())) {
                        request.deny();
                    } else if (request.getResources().length > 0) {
                        Runnable re = () -> {
                            boolean isVideoRes = false;
                            boolean isAudioRes = false;
                            // Only video and audio capture are recognised; any other listed
                            // resource is left out of the grant.
                            for (String res : request.getResources()) {
                                switch (res) {
                                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                                        isVideoRes = true;
                                        break;
                                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                                        isAudioRes = true;
                                        break;
                                }
                            }
                            Log.d(TAG, "onPermissionRequest: isVideoRes={}, isAudioRes={}", isVideoRes, isAudioRes);
                            // Each combination uses its own request code so the helper asks for
                            // matching device permissions, and only the recognised resources are
                            // granted. Example: [VIDEO_CAPTURE, PROTECTED_MEDIA_ID] grants
                            // VIDEO_CAPTURE alone.
                            if (isVideoRes && isAudioRes) {
                                permissionHelper.checkAndRequestPermissions(QuickLinkBrowser.this,
                                        20140, requestCode -> {
                                            checkNextPermission();
                                            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                                                    PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                                        });
                            } else if (isVideoRes) {
                                permissionHelper.checkAndRequestPermissions(QuickLinkBrowser.this,
                                        20210, requestCode -> {
                                            checkNextPermission();
                                            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                                        });
                            } else if (isAudioRes) {
                                permissionHelper.checkAndRequestPermissions(QuickLinkBrowser.this,
                                        20190, requestCode -> {
                                            checkNextPermission();
                                            request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                                        });
                            } else {
                                // No grant callback will run on this branch, so the queue is
                                // advanced here before the request is denied.
                                checkNextPermission();
                                request.deny();
                            }
                        };
                        enqueuePermission(re);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any other value updates it and makes sure it is
                // visible.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> valueCallback, final FileChooserParams fileChooserParams) {
                permissionHelper.checkAndRequestPermissions(QuickLinkBrowser.this,
                        20210, new PermissionHelper.ResultListener() {
                            @Override
                            public void onAllPermissionsGranted(int requestCode) {
                                if (tempImageFile.exists()) {
                                    tempImageFile.delete();
                                }
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                    filePathCallback = null;
                                }
                                filePathCallback = valueCallback;

                                Intent callIntent;
                                // On API 21 and later the chooser intent comes from the page's
                                // accept parameters; earlier versions get a generic openable
                                // GET_CONTENT of any type.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    callIntent = fileChooserParams.createIntent();
                                } else {
                                    callIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    callIntent.setType("*/*");
                                    callIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                }

                                // A camera capture into tempImageFile is offered beside the file
                                // picker, and the result returns under request code 132.
                                Intent[] intents = new Intent[]{
                                        CameraUtil.takePhotoIntent(tempImageFile)
                                };
                                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                                chooserIntent.putExtra(Intent.EXTRA_INTENT, callIntent);
                                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Files");
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
                                startActivityForResult(chooserIntent, 132);
                            }
                        });
                return true;
            }
        });
    }

    /**
     * Whether a page asking for a device permission comes from the origin (scheme, host and port) of
     * the link this browser was opened for.
     */
    private boolean isLinkOrigin(Uri origin) {
        if (origin == null || quickLinkData == null || TextUtils.isEmpty(quickLinkData.getUrl())) {
            return false;
        }
        Uri link = Uri.parse(quickLinkData.getUrl());
        return TextUtils.equals(origin.getScheme(), link.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(link.getHost())
                && origin.getPort() == link.getPort();
    }

    private void startSelectChat() {
        // The chosen chat returns through onActivityResult with request code 100, which uploads
        // the saved clip.
        startActivityForResult(SelectChatActivity.getStartIntent(this, true), 100);
    }

    /**
     * Shows only the host of the current page; a URL without a host leaves the title unchanged,
     * and one that java.net.URL rejects is only logged.
     */
    private void updateTitleFromUrl() {
        if (webView != null) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    URL link = new URL(url);
                    if (!TextUtils.isEmpty(link.getHost())) {
                        titleView.setText(link.getHost());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders the whole page, not just the visible part, by scrolling one viewport-high strip at a
     * time into a tall bitmap, then restores the original scroll; the caller owns the returned
     * bitmap.
     */
    private Bitmap captureWebView(WebView webView) {
        int oldY = webView.getScrollY();
        // Content height is in CSS pixels, so it is scaled to view pixels. Example: content 2000
        // at scale 2.0 gives a 4000-pixel bitmap.
        int height = (int) (webView.getContentHeight() * webView.getScale());
        // A zero size means the view has not been laid out yet, so a dimension from
        // AndroidUtils.getWidthAndHeight is used instead.
        if (height == 0) {
            height = AndroidUtils.getWidthAndHeight(this)[0];
        }

        int width = webView.getWidth();
        if (width == 0) {
            width = AndroidUtils.getWidthAndHeight(this)[1];
        }

        int screenHeight = webView.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Strips are drawn from the bottom up; each pass scrolls to a strip and clips the canvas
        // to it. Example: height 4000 with screenHeight 1500 draws strips at 2500 and 1000, and
        // then at 0 because 1000 is below 1500.
        while (height > 0) {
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
        // Puts the page back where the user left it.
        webView.scrollTo(0, oldY);
        return bitmap;
    }

    private void showMenu(View view) {
        // The back and forward header is rebuilt on every open, enabled from the current history;
        // disabled buttons get the branding disabled colour filter.
        final View topView = getLayoutInflater().inflate(R.layout.quick_link_menu_top, null);
        ImageButton backButton = (ImageButton) topView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        backButton.setEnabled(webView.canGoBack());
        backButton.setColorFilter(backButton.isEnabled() ?
                null : OrgBranding.getInstance().getDisabledColorFilter());

        ImageButton forwardButton = (ImageButton) topView.findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(this);
        forwardButton.setEnabled(webView.canGoForward());
        forwardButton.setColorFilter(forwardButton.isEnabled() ?
                null : OrgBranding.getInstance().getDisabledColorFilter());

        // A new popup is created on every open and kept in menuPopup, so dismissMenu and
        // onDetachedFromWindow can close it.
        menuPopup = new ListPopupWindow(this);
        menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The ids come from MenuAdapter.getItemId; open and reload close the menu through
                // dismissMenu, while the pin entry closes it here.
                if (id == 1000) {
                    openInBrowser();
                } else if (id == 1001) {
                    reloadPage();
                } else if (id == 1002) {
                    togglePin();
                    menuPopup.dismiss();
                }
            }
        });

        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Detaches this open's header from the list when the popup closes.
                menuPopup.getListView().removeHeaderView(topView);
            }
        });

        List<MenuItemData> items = new ArrayList<>();
        items.add(new MenuItemData(R.string.open_in_browser, 1000));
        items.add(new MenuItemData(R.string.refresh_quick_link, 1001));

        // The pin row appears only for links that carry an object id; its label depends on whether
        // a pin id is set and on is_from_overview being the string "true".
        if (quickLinkData != null && !TextUtils.isEmpty(quickLinkData.getObject_id())) {
            BinderFile binderFile = new BinderFile();
            binderFile.setObjectId(quickLinkData.getBoard_id());
            binderFile.setId(quickLinkData.getObject_id());
            boolean pin = TextUtils.isEmpty(binderFile.getPinId());
            boolean isForOverview = !TextUtils.isEmpty(quickLinkData.getIs_from_overview()) && quickLinkData.getIs_from_overview().equals("true");
            if (pin) {
                items.add(new MenuItemData(isForOverview ? R.string.Pin_to_Conversation : R.string.Pin, 1002));
            } else {
                items.add(new MenuItemData(isForOverview ? R.string.Unpin_from_Conversation : R.string.Unpin, 1002));
            }
        }
        menuPopup.setAnchorView(view);
        // The popup is 164dp wide and 204dp tall with the pin row or 144dp without it.
        menuPopup.setWidth(UIDevice.dip2px(this, 164));
        if (quickLinkData != null && !TextUtils.isEmpty(quickLinkData.getObject_id())) {
            menuPopup.setHeight(UIDevice.dip2px(this, 204));
        } else {
            menuPopup.setHeight(UIDevice.dip2px(this, 144));
        }
        menuPopup.setDropDownGravity(Gravity.END);
        menuPopup.setModal(true);
        // The header is added after show(), because the ListPopupWindow's list view exists only
        // once the popup is shown; the adapter is set afterwards.
        menuPopup.show();
        menuPopup.getListView().addHeaderView(topView, null, true);
        MenuAdapter adapter = new MenuAdapter(items);
        menuPopup.setAdapter(adapter);
    }

    /**
     * Message 10000 runs the request at the head of the queue without removing it; it leaves the
     * queue only when that request finishes and calls checkNextPermission, so one request is in
     * flight at a time.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    // Run the permission request at the head of the queue.
                    Runnable re = permissionQueue.peek();
                    Log.d(TAG, "handleMessage: retrieve one handler {}", re);
                    if (re != null) {
                        re.run();
                    }
                    break;
            }
        }
    };

    /**
     * Only a queue that has just become non-empty starts processing; otherwise the running request
     * starts the next one. Example: two requests arrive, the first posts the message and the
     * second waits until the first calls checkNextPermission.
     */
    private void enqueuePermission(Runnable re) {
        permissionQueue.add(re);
        Log.d(TAG, "addPermissionToQueue: size={}", permissionQueue.size());
        if (permissionQueue.size() == 1) {
            handler.sendEmptyMessage(10000);
        }
    }

    /**
     * Removes the finished head and, if another request is waiting, posts the message that runs
     * it.
     */
    private void checkNextPermission() {
        permissionQueue.poll();
        Log.d(TAG, "checkNextPermission: size={}", permissionQueue.size());
        if (!permissionQueue.isEmpty()) {
            handler.sendEmptyMessage(10000);
        }
    }

    /**
     * Handle custom protocol
     */
    private boolean handleCustomScheme(WebView view, String url) {
        // The prefixes are checked without a colon, so a URL that merely begins with these letters
        // also returns false and the WebView loads it itself.
        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
            return false;
        }

        try {
            // Parses intent: style URIs; clearing the component and selector and adding
            // CATEGORY_BROWSABLE means the intent resolves only to activities that declare
            // themselves browsable.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (URISyntaxException e) {
            Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
        }
        // Returns true even when parsing or launching fails, so the WebView does not try to load
        // the unknown scheme itself.
        return true;
    }

    private void saveClip(Bitmap bitmap) {
        // Names the clip after the current date and time, in the system's 12- or 24-hour format,
        // and the thumbnail after the same time with a "Thumb_" prefix.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL | AndroidUtils.getSystemHourFormat(this);
        String filename = DateUtils.formatDateTime(this, System.currentTimeMillis(), flags);
        savedImagePath = BitmapHelper.saveImage(bitmap, false, Bitmap.CompressFormat.JPEG, ImageUtil.createTempImageFile(filename));
        thumbnailPath = BitmapHelper.createThumbnailImage(bitmap, 0,
                ImageUtil.createTempImageFile("Thumb_" + DateUtils.formatDateTime(this, System.currentTimeMillis(), flags)));

        // If either file could not be written an error is shown, and the bitmap is not recycled on
        // this path.
        if (TextUtils.isEmpty(savedImagePath) || TextUtils.isEmpty(thumbnailPath)) {
            Log.e(TAG, "Can't process the bitmap for web clip.");
            Toast.makeText(this, R.string.Error, Toast.LENGTH_LONG).show();
        } else {
            bitmap.recycle();
            if (!TextUtils.isEmpty(chatId)) {
                // For this action the clip is not uploaded: its path is returned to the caller in
                // the result, and the browser closes.
                if ("com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW".equals(action)) {
                    Intent intent = new Intent();
                    intent.putExtra("web_clip_path", savedImagePath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    if (presenter != null) {
                        // With a chat already known, the upload runs from this listener, after
                        // AndroidUtils checks whether a share warning dialog has to be shown
                        // first.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Pair<Integer, Integer> size = ImageUtil.getImageSize(savedImagePath);
                                presenter.createImageFile(null, folder, savedImagePath, null, size.first, size.second, thumbnailPath, null);
                            }
                        };

                        AndroidUtils.checkIfShowShareFileWarningDialog(this, true, buildUserBinder(), folder, listener);
                    }
                }
            } else {
                // Without a chat the user picks one first, and the upload continues in
                // onActivityResult.
                startSelectChat();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog only when the error description contains
     * CLEARTEXT_NOT_PERMITTED; other errors are only logged.
     */
    private void showClearTextError(String description) {
        Log.d(TAG, "checkClearTextError: description={}", description);
        if (!TextUtils.isEmpty(description)) {
            if (description.indexOf("CLEARTEXT_NOT_PERMITTED") >= 0) {

                BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(this);
                String message = QuickLinkBrowser.this.getResources().getString(R.string.Unable_To_Load_Msg);
                builder.setTitle(R.string.Unable_To_Load)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /*============================ member fields ===============================*/
    private Queue<Runnable> permissionQueue = new ArrayDeque<>(2);

    /**
     * The pending file-chooser callback: set in onShowFileChooser and answered and cleared in
     * onActivityResult for request code 132.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * The link from the intent's "data" extra; null when absent, which every menu and permission
     * path checks or relies on.
     */
    private QuickLinkData quickLinkData;
    /**
     * The target folder for uploads from the "folder" extra; may be null.
     */
    private BinderFolder folder;
    /**
     * Intent action; the web-clip-for-flow value makes saveClip return the clip path instead of
     * uploading it.
     */
    private String action;
    private ListPopupWindow menuPopup;
    private View menuActionView;
    /**
     * Created in onCreate, before setupWebView, and used for download, location, camera and
     * microphone permission requests.
     */
    private PermissionHelper<AppCompatActivity> permissionHelper;
    private ConstraintLayout rootLayout;

    /**
     * The observer is given a Handler bound to the thread that constructs the activity.
     */
    private final ScreenRotationObserver rotationObserver = new ScreenRotationObserver(new Handler()) {
        @Override
        public void onRotationSettingChanged() {
            Log.d(TAG, "onRotationSettingChanged()");
            updateOrientation();
        }
    };
}
