/*
 * Shows the SDK dashboard screen. It hosts a DashboardFragment under a collapsing app bar whose
 * header shows the organization logo or brand name, optionally over a header image that fades in
 * the branding color as the content scrolls. onCreate wires the views, registers two local
 * broadcast receivers that onDestroy unregisters, adds the fragment once, and starts open-in/share
 * binder selection, whose result comes back through request code 9. The header image is sized from
 * two measured values: appBarBottom, set by a one-shot layout listener, and layoutOffset, set by a
 * fragment callback. The image is laid out only once both are non-zero.
 */
package com.belrazo.mepsdk.internal.dashboard;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingAdaptionSizeTextView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.share.OpenInHelper;
import com.belrazo.binder.ui.share.ShareReceiveHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ExtBadgeView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.mepsdk.common.DataUpgradingActivity;
import com.belrazo.mepsdk.dashboard.DashboardFragment;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.OpenGlobalSearch;
import com.belrazo.mepsdk.helper.MXDebugLogHelper;
import com.belrazo.mepsdk.helper.UpgradeDialogHelper;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.util.MEPSchemeHelper;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

import qiu.niorgai.StatusBarCompat;

public class DashboardActivity extends MXActivity implements View.OnClickListener, View.OnLongClickListener,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * Log tag used by every log call in this class, including those inside the receivers and
     * callbacks.
     */
    private static final String logTag = DashboardActivity.class.getSimpleName();
    private Toolbar toolbar;

    private CollapsingToolbarLayout collapsingToolbar;

    private AppBarLayout appBar;

    private View includeToolbarClose;

    private View expandLayout;

    private ImageView logoView;

    private ImageView expandLogoView;

    private BrandingAdaptionSizeTextView brandNameView;

    private ImageButton profileButton;

    private View statusSpaceView;

    private ImageView topBackgroundView;
    private ExtBadgeView accountBadge;
    /**
     * Periodic badge refresh task, created in onStart and cancelled in onStop, and only when
     * AppLinkUtils.isM0App is true; otherwise it stays null.
     */
    private ThreadHelper.Task<Void> badgeTask;
    private NestedScrollView scrollView;

    /**
     * Closes this screen when the hide-main-window local broadcast arrives; registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver hideWindowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.belrazo.ACTION_HIDE_MAIN_WINDOW".equals(action)) {
                Log.i(logTag, "onReceive: ACTION_HIDE_MAIN_WINDOW");
                finish();
            }
        }
    };

    /**
     * Reapplies the same logo styling branch as onCreate, then reloads the logo and brand name, so
     * branding changes made while the screen is open become visible.
     */
    private BroadcastReceiver showLogoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_SHOW_COLOR_MAIN_LOGO".equals(action)) {
                Log.i(logTag, "onReceive: ACTION_SHOW_COLOR_MAIN_LOGO==" + MEPCoreManager.getInstance().getGroupManager()
                        .getGroupObject().isOnlineBilling());
                GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
                if (groupObject != null && groupObject.isOnlineBilling()) {
                    styleLogoView(logoView, 8, 4);
                    styleLogoView(expandLogoView, 16, 10);
                    styleBrandNameView(brandNameView);
                } else {
                    brandNameView.setTextColor(OrgBranding.getInstance().getNewBrandingFgColor());
                }
                loadMainLogo();
                updateBrandName();
            }
        }
    };

    /**
     * Height given to the top background image: the larger of the image's screen-width-scaled
     * height and expandedHeight.
     */
    private int backgroundHeight = 0;
    /**
     * Window y where the header image should end, computed as appBarBottom + layoutOffset; it is
     * also the denominator base for the scroll fade.
     */
    private int expandedHeight = 0;
    /**
     * Window y of the app bar's bottom edge, measured by appBarLayoutListener; zero until the
     * first measurement, which keeps updateBackgroundLayout from acting.
     */
    private int appBarBottom = 0;
    /**
     * True only when the site name is disabled and a non-placeholder header drawable exists; it
     * chooses between the scroll-fade header and a solid branding color.
     */
    private boolean useHeaderBackground = false;
    /**
     * Last offset reported by the fragment's onLayoutChange; zero until the fragment reports one.
     */
    private int layoutOffset = 0;


    /**
     * Plain start intent with an empty argument bundle.
     */
    public static Intent getStartIntent(Context context) {
        return getStartIntent(context, null, new Bundle());
    }


    public static Intent getStartIntent(Context context, Intent intent) {
        return getStartIntent(context, intent, new Bundle());
    }


    /**
     * A non-null intent is copied and retargeted, so its action, data and extras carry over.
     * NEW_TASK is added for an Application context because starting an activity from a
     * non-activity context requires it. args are merged last and override extras with the same
     * keys.
     */
    public static Intent getStartIntent(Context context, Intent intent, Bundle args) {
        Intent target;
        if (intent == null) {
            target = new Intent(context, DashboardActivity.class);
        } else {
            target = new Intent(intent);
            target.setClass(context, DashboardActivity.class);
        }
        if (context instanceof Application) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        target.putExtras(args);
        return target;
    }

    /**
     * A non-empty fromTag is stored under "from_tag"; onCreate tells the fragment it came from
     * signup when the value is "signup". A null or empty tag leaves the key absent.
     */
    public static Intent getStartIntent(Context context, String fromTag) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(fromTag))
            args.putString("from_tag", fromTag);
        return getStartIntent(context, null, args);
    }

    /**
     * On Lollipop and later, lays content out behind a transparent status bar and sizes
     * statusSpaceView to the status bar height to reserve that strip. On older versions the spacer
     * is hidden. It needs statusSpaceView to be found first, which onCreate does before calling
     * it.
     */
    public void enableStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (statusSpaceView != null) {
                statusSpaceView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        UIDevice.getStatusBarHeight(this)
                );
                statusSpaceView.setLayoutParams(params);
            }
        } else {
            if (statusSpaceView != null) {
                statusSpaceView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                final String message = bundle.getString("extra_open_in_share_text", "");
                final UserBinderVO userBinderVo = Parcels.unwrap(data.getParcelableExtra("extra_open_in_binder"));
                if (userBinderVo != null)
                    startActivity(OpenChat.ChatActivity.getStartIntentForOpenIn(this, userBinderVo, message));
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        return;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            Log.i(logTag, "onClick: close button tapped");
            ActionListener<Void> listener = ((MEPClientDelegateImpl) MEPClient
                    .getClientDelegate()).getCloseButtonListener();
            if (listener != null) {
                listener.onAction(v, null);
            }
        } else if (id == R.id.btn_profile) {
            startActivity(ProfileDetailsActivity.getStartIntentForExternal(this,
                    MyProfileInteractorImpl.getInstance().getCurrentUser()));
        } else if (id == R.id.btn_search_app || id == R.id.btn_search_sdk) {
            new OpenGlobalSearch(this, null).execute(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (MyProfileInteractorImpl.getInstance().getDataUpgradeStatus() ==
                MyProfileInteractor.DataUpgradeStatus.UPGRADING) {
            startActivity(DataUpgradingActivity.getStartIntent(this));
        }

        super.onCreate(savedInstanceState);

        // $ broadcast receiver
        IntentFilter filter = new IntentFilter("com.belrazo.ACTION_HIDE_MAIN_WINDOW");
        // LocalBroadcastManager delivers only broadcasts sent through it within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(hideWindowReceiver, filter);

        IntentFilter showLogoFilter = new IntentFilter("ACTION_SHOW_COLOR_MAIN_LOGO");
        LocalBroadcastManager.getInstance(this).registerReceiver(showLogoReceiver, showLogoFilter);

        // $ Upgrade broadcast
        UpgradeDialogHelper.getInstance().registerUpgradeBroadcast();

        // $ content view
        super.setContentView(R.layout.wl_activity_dashboard_main);

        // $ toolbar logo
        logoView = ((ImageView) findViewById(R.id.iv_logo));
        brandNameView = (BrandingAdaptionSizeTextView) findViewById(R.id.tv_brand_name);
        expandLayout = findViewById(R.id.layout_expand);
        includeToolbarClose = findViewById(R.id.include_toolbar_close);

        // $ scaling logo
        expandLogoView = ((ImageView) findViewById(R.id.iv_logo_expand));

        // $ init logo view
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
        // Online billing frames both logo views and the brand text with padding and a background,
        // using the branding color for the text. Otherwise the brand text just uses the foreground
        // color.
        if (groupObject != null && groupObject.isOnlineBilling()) {
            styleLogoView(logoView, 8, 4);
            styleLogoView(expandLogoView, 16, 10);
            styleBrandNameView(brandNameView);
        } else {
            brandNameView.setTextColor(OrgBranding.getInstance().getNewBrandingFgColor());
        }

        // $ status bar color
        StatusBarCompat.setStatusBarColor(this, OrgBranding.getInstance().getNewBrandingColor());

        // $ appBar
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        // The offset listener drives logo scaling. Clearing the background lets the header image
        // show through. The global layout listener measures appBarBottom once the bar is laid out.
        appBar.addOnOffsetChangedListener(this);
        appBar.setBackground(null);
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(appBarLayoutListener);

        loadMainLogo();
        updateBrandName();

        // $ collapsing toolbar
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_bar);

        // $ toolbar size
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // remove toolbar default label and set our own support action bar
        toolbar.setTitle("");
        // The title is cleared before the toolbar becomes the action bar so no default label
        // appears.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // $ close button
        ImageButton ibClose = (ImageButton) findViewById(R.id.btn_back);
        ImageButton ibSearch = (ImageButton) findViewById(R.id.btn_search_app);
        ImageButton ibSearchInSDK = (ImageButton) findViewById(R.id.btn_search_sdk);

        // $ profile button
        profileButton = (ImageButton) findViewById(R.id.btn_profile);
        accountBadge = ((ExtBadgeView) findViewById(R.id.tv_account_badge));
        int color = OrgBranding.getInstance().getNewBrandingFgColor();
        // Close and in-SDK search are shown, tinted with the branding foreground color. App
        // search, the profile button and the badge start hidden.
        ibClose.setVisibility(View.VISIBLE);
        ibClose.setColorFilter(color);
        ibClose.setOnClickListener(this);
        ibSearchInSDK.setVisibility(View.VISIBLE);
        ibSearchInSDK.setColorFilter(color);
        ibSearchInSDK.setOnClickListener(this);
        ibSearch.setVisibility(View.GONE);

        profileButton.setVisibility(View.GONE);
        accountBadge.setVisibility(View.GONE);

        // $ mask
        topBackgroundView = (ImageView) findViewById(R.id.iv_top_background);
        statusSpaceView = findViewById(R.id.status_space);

        Drawable topDrawable = null;
        // On Android Q and later, force dark is disabled on the logos so the system's automatic
        // dark theme does not recolor them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logoView.setForceDarkAllowed(false);
            expandLogoView.setForceDarkAllowed(false);
        }
        // WhiteLabel 检测 $
        if (!AndroidUtils.isSiteNameEnabled(this)) {
            int dashboardHead = R.drawable.dashboard_header;
            if (AndroidUtils.isDrawablePlaceholder(this, dashboardHead)) {
                useHeaderBackground = false;
            } else {

                useHeaderBackground = true;
                topDrawable = getResources().getDrawable(R.drawable.dashboard_header);

                //处理暗黑模式
                if (useHeaderBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (AndroidUtils.isDarkMode(this) &&
                            !AndroidUtils.isDrawablePlaceholder(this, R.drawable.dashboard_header_dark))
                        topDrawable = getResources().getDrawable(R.drawable.dashboard_header_dark);
                }
            }
        }

        scrollView = (NestedScrollView) findViewById(R.id.scrollView_dashboard);

        // With a header, the status bar turns transparent and each scroll recomputes the fade.
        // Without one, the status spacer and app bar get a solid branding color.
        if (useHeaderBackground) {
            enableStatusBarTransparent();
            topBackgroundView.setImageDrawable(topDrawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                topBackgroundView.setForceDarkAllowed(false);
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                // mask scroll effect
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateScrollEffects();
                }
            });
        } else {
            // default placeholder
            statusSpaceView.setBackgroundColor(OrgBranding.getInstance().getNewBrandingColor());
            appBar.setBackgroundColor(OrgBranding.getInstance().getNewBrandingColor());
        }

        // $ init content
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        if (fragment == null) {
            Intent intent = getIntent();
            fragment = DashboardFragment.newInstance(intent != null && "signup".equals(intent.getStringExtra("from_tag")), true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, fragment, DashboardFragment.TAG)
                    .addToBackStack(null).commit();
        }
        // The cast assumes the container holds a DashboardFragment. Each layout offset it reports
        // is stored and triggers a background relayout.
        if (useHeaderBackground) {
            // 获取列表滑动距离
            ((DashboardFragment) fragment).setOnScrollListener(new DashboardFragment.OnScrollListener() {
                @Override
                public void onLayoutChange(int offset) {
                    layoutOffset = offset;
                    updateBackgroundLayout();
                }
            });
        }

        UpgradeDialogHelper.getInstance().checkShowUpgrade(this);

        // Both helpers get the same request code 9, so onActivityResult handles either result the
        // same way.
        OpenInHelper.selectBinder(this, 9, getIntent());
        ShareReceiveHelper.selectBinder(this, 9, getIntent());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideWindowReceiver);
        // $ un register upgrade broadcast
        UpgradeDialogHelper.getInstance().unregisterUpgradeBroadcast();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(showLogoReceiver);
        appBar.removeOnOffsetChangedListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        MXDebugLogHelper.sendLogs(this);
        return false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        super.setIntent(intent);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int scrollvalue = Math.abs(i);
        int scrollRange = appBarLayout.getTotalScrollRange();

        if (scrollRange == 0)
            return;

        float alphaFactory = 1.0f - (float) scrollvalue / (float) scrollRange / 2.0f;
        if (!(alphaFactory > 0.5))
            alphaFactory = 0.5f;

        expandLogoView.setScaleX(alphaFactory);
        expandLogoView.setScaleY(alphaFactory);
    }

    @Override
    protected void onResume() {
        super.onResume();
        processMeetLink(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppLinkUtils.isM0App(this)) {
            badgeTask = new ThreadHelper.Task<Void>() {
                @Override
                public Void doInBackground() throws Throwable {
                    return null;
                }

                @Override
                public void onSuccess(Void result) {
                    refreshBadgeCount();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFail(Throwable throwable) {

                }
            };

            ThreadHelper.executeByCpuAtFixRate(badgeTask, 10L, TimeUnit.SECONDS);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppLinkUtils.isM0App(this)) {
            ThreadHelper.cancel(badgeTask);
        }
    }

    /**
     * Queries the total inactive badge count and shows it. Errors are ignored, so the previous
     * count stays on screen.
     */
    private void refreshBadgeCount() {

        AccountManager.getInstance().queryTotalInactiveBadgeNumber(new Interactor.Callback<Integer>() {
            @Override
            public void onCompleted(Integer integer) {
                Log.v(logTag, "Update badge number {}", integer);
                if (accountBadge != null) {
                    accountBadge.setBadgeCount(integer);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Example: appBarBottom 300 and layoutOffset 200 give expandedHeight 500. A scaled image
     * height of 700 gives backgroundHeight 700 and a top margin of -200, so the image's bottom
     * lands at 500 and its top is cut off. A scaled height of 400 gives height 500 and margin 0.
     */
    private void updateBackgroundLayout() {
        //待资源加载过之后调用
        if (appBarBottom == 0 || layoutOffset == 0) {
            return;
        }

        expandedHeight = appBarBottom + layoutOffset;
        int drawableHeight = getScaledHeight(topBackgroundView.getDrawable());
        if (drawableHeight > expandedHeight) {
            backgroundHeight = drawableHeight;
        } else {
            backgroundHeight = expandedHeight;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                backgroundHeight);
        int topMargin = expandedHeight - backgroundHeight;

        params.setMargins(0, topMargin, 0, 0);

        topBackgroundView.setLayoutParams(params);
        topBackgroundView.invalidate();
    }

    /**
     * With no white-rect logo, online billing renders the brand name into a bitmap and shows it as
     * the logo, which showLogo always puts in the expanded view. Otherwise both logo views are
     * hidden and the name is shown as text. When a logo exists, the text view is hidden.
     */
    private void updateBrandName() {
        GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();

        if (TextUtils.isEmpty(groupObject.getMainWhiteRectLogo())) {
            // online billing: show the brand name as a text logo
            if (groupObject.isOnlineBilling()) {
                Bitmap bitmap = BitmapHelper.textToBitmap(174,
                        OrgBranding.getInstance().getNewBrandingColor(),
                        groupObject.getBrandNameOrName());

                showLogo(bitmap);
                //强制显示图标
            } else {
                if (expandLayout != null) {
                    expandLayout.setVisibility(View.GONE);
                }
                if (logoView != null) {
                    logoView.setVisibility(View.GONE);
                }

                brandNameView.setVisibility(View.VISIBLE);
                // $ brand name
                brandNameView.setText(groupObject.getBrandNameOrName());
            }
        } else {
            brandNameView.setVisibility(View.GONE);
        }
    }

    /**
     * A cached logo path is loaded directly. Otherwise, online billing hides the logo views while
     * the logo downloads. A completed download loads the file, and a failed one falls back to
     * updateBrandName. A completion with a null path changes nothing.
     */
    private void loadMainLogo() {
        String logoFilePath = Branding.getInstance().getWhiteRectMainLogo();

        if (TextUtils.isEmpty(logoFilePath)) {

            GroupObject groupObject = MEPCoreManager.getInstance().getGroupManager().getGroupObject();

            // no logo yet: online billing hides the logo views, otherwise updateBrandName decides
            if (groupObject != null && groupObject.isOnlineBilling()) {
                if (expandLayout != null) {
                    expandLayout.setVisibility(View.GONE);
                }
                if (logoView != null) {
                    logoView.setVisibility(View.GONE);
                }
            }

            Branding.getInstance().downloadWhiteRectMainLogo(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String requestId, long total, long progress) {

                }

                @Override
                public void onComplete(String requestId, String filePath) {
                    if (filePath != null)
                        loadLogoFromFile(filePath);
                }

                @Override
                public void onError(String requestId, int errorCode, String errorMsg) {
                    Log.e(logTag, "downloadColoredRectMainLogo errorCode=" + errorCode + ",errorMessage=" + errorMsg);
                    updateBrandName();
                }
            });
        } else {
            loadLogoFromFile(logoFilePath);
        }
    }

    /**
     * Re-adds the layout listener first, so appBarBottom is measured again after the logo changes
     * the bar's height; this happens even when the bitmap is null. Wide logos and online billing
     * use the expanded view that onOffsetChanged scales. Other logos use the compact toolbar view.
     */
    private void showLogo(Bitmap bitmap) {
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(appBarLayoutListener);

        if (bitmap == null)
            return;

        if (isWideLogo(bitmap) || MEPCoreManager.getInstance().getGroupManager().getGroupObject().isOnlineBilling()) {
            if (logoView != null)
                logoView.setVisibility(View.GONE);
            //强制执行,跟字段无关
            expandLayout.setVisibility(View.VISIBLE);
            if (expandLogoView != null)
                expandLogoView.setImageBitmap(bitmap);
        } else {
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageBitmap(bitmap);
            }
            if (expandLayout != null) {
                expandLayout.setVisibility(View.GONE);
            }
        }
    }

    // measures the bottom of the app bar once it has been laid out
    ViewTreeObserver.OnGlobalLayoutListener appBarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int[] location = new int[2];
            appBar.getLocationInWindow(location);
            appBarBottom = location[1] + appBar.getHeight();
            appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            updateBackgroundLayout();
        }
    };

    /**
     * Notifies the delegate's meet-link listener only while the join link is not yet processed and
     * the current intent came from the splash page.
     */
    private void processMeetLink(Context context) {
        if (!MEPSchemeHelper.getInstance().hasProcessedJoinMeet() &&
                MepAppUtil.isFromSplashPage(getIntent())) {
            EventListener<Context> listener = ((MEPClientDelegateImpl) MEPClient
                    .getClientDelegate()).getMeetLinkDetectedListener();
            if (listener != null) {
                listener.onEvent(this);
            }
        }
    }

    /**
     * BitmapFactory.decodeFile returns null for a file it cannot decode, and showLogo ignores a
     * null bitmap.
     */
    private void loadLogoFromFile(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        showLogo(bitmap);
    }

    /**
     * hSpace and vSpace are padding in dp, and the image is cropped to that padding.
     * adjustViewBounds makes the 263 by 64 dp maximums apply while keeping the bitmap's aspect
     * ratio.
     */
    private void styleLogoView(ImageView view, int hSpace, int vSpace) {
        view.setCropToPadding(true);
        view.setPadding(UIDevice.dip2px(this, hSpace)
                , UIDevice.dip2px(this, vSpace)
                , UIDevice.dip2px(this, hSpace)
                , UIDevice.dip2px(this, vSpace));
        view.setBackgroundResource(R.drawable.logo_view_bg);
        view.setMaxWidth(UIDevice.dip2px(this, 263));
        view.setMaxHeight(UIDevice.dip2px(this, 64));
        view.setAdjustViewBounds(true);
    }

    private void styleBrandNameView(TextView brandNameView) {
        brandNameView.setPadding(UIDevice.dip2px(this, 16)
                , UIDevice.dip2px(this, 10)
                , UIDevice.dip2px(this, 16)
                , UIDevice.dip2px(this, 10));
        brandNameView.setBackgroundResource(R.drawable.logo_view_bg);
        brandNameView.setTextColor(OrgBranding.getInstance().getNewBrandingColor());
    }

    /**
     * Compares the width-to-height ratio with two constants and reports wide when it is nearer the
     * lower one. Example: 300 by 100 gives 3.0, which is about 0.40 from the lower constant and
     * about 5.18 from the upper one, so the logo counts as wide.
     */
    private boolean isWideLogo(Bitmap bitmap) {
        float rate = (float) bitmap.getWidth() / bitmap.getHeight();
        float low = 2.6034482758620691F;
        float hight = 8.1785714285714288F;

        //与高屏密度的误差与 低屏密度的误差相比较
        float diffhight = Math.abs(rate - hight);
        float difflow = Math.abs(rate - low);

        return difflow < diffhight;
    }

    /**
     * Moves the header image up by the scroll distance so it scrolls with the content. Fade
     * progress is scrollY / (expandedHeight - appBarBottom), which equals scrollY / layoutOffset,
     * capped at 100 percent and mapped to alpha 0–255. Example: layoutOffset 200 and scroll 50
     * give 25 percent, so alpha is round(63.75) = 64; a scroll of 400 or more gives 255.
     */
    private void updateScrollEffects() {
        int scrollY = scrollView.getScrollY();
        topBackgroundView.setTranslationY(-scrollY);

        if (-scrollY >= 0) {
            //没有滑动
            appBar.setBackground(null);
            statusSpaceView.setBackground(null);
        } else {
            int absY = (int) (Math.abs(((float) scrollY) / ((float) (expandedHeight - appBarBottom))) * 100);
            absY = absY > 100 ? 100 : absY;
            absY = Math.round(absY / 100f * 255);

            //画 status bar+app bar bg
            appBar.setBackgroundColor(OrgBranding.getInstance().getNewBrandingColor());
            appBar.getBackground().setAlpha(absY);

            statusSpaceView.setBackgroundColor(OrgBranding.getInstance().getNewBrandingColor());
            statusSpaceView.getBackground().setAlpha(absY);
        }
    }

    /**
     * Height the drawable would have if scaled to the screen width with its aspect ratio kept.
     * Example: a 1080 by 600 drawable on a 1440-pixel-wide screen gives 1440 * 600 / 1080 = 800.
     */
    private int getScaledHeight(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int sw = width;

        return (int) ((float) sw * h / w);
    }
}
