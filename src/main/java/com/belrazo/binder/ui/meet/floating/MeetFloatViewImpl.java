/*
 * Implements a meeting's floating bubble as a system overlay window that adds itself to and
 * removes itself from the WindowManager. The view is inflated from XML, so onFinishInflate finds
 * its children, builds the window parameters and then hands the view to a presenter. The presenter
 * fills the bubble through the MeetFloatingView callbacks: meet number, sharing message or page
 * preview, peer avatar, audio icon, chat badge and recording marker. Touches on the mask layer
 * drag the window, and on release it snaps to one of eight screen anchors held in a static
 * orientation. The IPageControl methods let a hosted page container call back into the bubble,
 * mostly with no effect.
 */
package com.belrazo.binder.ui.meet.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.DateSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.Size;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.widget.Indicator;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.Date;

/**
 * A FrameLayout that places itself as its own top-level window, so setVisibility is overridden to
 * add or remove the window rather than only toggling drawing.
 */
public class MeetFloatViewImpl extends FrameLayout implements MeetFloatingView, View.OnClickListener, IPageControl {
    private static final String TAG = MeetFloatViewImpl.class.getSimpleName();

    /**
     * The eight anchors below are mapped to a window gravity by gravityForOrientation and to a
     * top-left screen point by getAnchorPoint; calcOrientation picks one from a drop position.
     */
    public static final int FLOATING_ORIENTATION_NE = 0;
    public static final int FLOATING_ORIENTATION_NW = 1;
    public static final int FLOATING_ORIENTATION_W = 2;
    public static final int FLOATING_ORIENTATION_SW = 3;
    public static final int FLOATING_ORIENTATION_SE = 4;
    public static final int FLOATING_ORIENTATION_E = 5;
    public static final int FLOATING_ORIENTATION_S = 6;
    public static final int FLOATING_ORIENTATION_N = 7;

    /**
     * Static, so the last snapped anchor is shared by every instance and kept when the view is
     * inflated again; a fresh process starts at the top-right corner.
     */
    private static int orientation = FLOATING_ORIENTATION_NE;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * True while the view is in the WindowManager; setVisibility and the attach and detach
     * callbacks keep it current, and add, remove and layout-update calls check it first.
     */
    private boolean attached = false;

    private FrameLayout pageContainer;
    private TextView topicView;
    private ImageView avatarView;
    private ViewGroup pageView;
    private FrameLayout.LayoutParams pageLayoutParams;
    private ImageView audioStateView;
    private Indicator chatIndicator;

    private MeetFloatingPresenter presenter;
    /**
     * Kept even while detached, so onAttachedToWindow can re-apply the wider window once the
     * window exists.
     */
    private boolean sdkBubbleShown = false;

    private WindowManager.LayoutParams maskParams;

    private View recIndicationView;
    /**
     * Set only when a Started recording state arrives, then reported and cleared by onMeetEnd.
     */
    private boolean recording = false;

    private Animation recAnimation;
    private String orgId;

    public MeetFloatViewImpl(Context context) {
        super(context);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public MeetFloatViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPresenter();
    }

    /**
     * Looks up the session controller registered under the current meet id. Chat counts as enabled
     * unless a controller with a config exists and that config disables it, so a missing
     * controller still shows the chat indicator.
     */
    private boolean isChatEnabled() {
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (meetSessionController != null && meetSessionController.getMeetSessionConfig() != null) {
            return meetSessionController.getMeetSessionConfig().isChatEnabled();
        }
        return true;
    }

    /**
     * Each constructor builds the presenter, but the presenter only receives this view at the end
     * of onFinishInflate, after the children and window parameters exist.
     */
    private void initPresenter() {
        this.presenter = new MeetFloatingPresenterImpl();
        this.presenter.initialize(null);
    }

    /**
     * Needs the inflated children, which is why onFinishInflate calls it; the chat indicator is
     * hidden once here and not re-checked later.
     */
    private void initViews() {
        topicView = (TextView) findViewById(R.id.tv_meet_topic);
        pageContainer = (FrameLayout) findViewById(R.id.fl_page_container);
        findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
        chatIndicator = (Indicator) findViewById(R.id.iv_chat_state);
        chatIndicator.setIndicatorIcon(R.drawable.liveshare_float_chat_indicator);
        audioStateView = (ImageView) findViewById(R.id.iv_audio_state);
        if (!isChatEnabled()) {
            chatIndicator.setVisibility(GONE);
        }

        recAnimation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.rec_indication_anim);
        recIndicationView = super.findViewById(R.id.iv_rec_indication);
        View maskLayoutView = findViewById(R.id.layout_mask);
        // Touch and click share the mask layer. handleTouch returns false on DOWN and on a
        // tap-sized UP, so the view's own click handling still runs and onClick fires; after a
        // real drag UP returns true and the click is swallowed.
        maskLayoutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event.getAction(), event.getRawX(), event.getRawY());
            }
        });
        maskLayoutView.setOnClickListener(this);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * The width change in showSdkBubble is skipped while detached, so the stored flag is applied
     * again here when the window appears visibly.
     */
    @Override
    public void onAttachedToWindow() {
        attached = true;
        if (getVisibility() == View.VISIBLE) {
            showSdkBubble(sdkBubbleShown);
        }
        super.onAttachedToWindow();
    }

    /**
     * A tap on the mask layer, which handleTouch lets through only when the finger moved less than
     * the touch slop, leaves float mode for full screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_mask) {
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }
    }

    /**
     * Detaching ends the presenter's view session and cleans it up; only updateView calls
     * onViewCreate again afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        attached = false;
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Order matters: views first, then the window manager, then parameters, and the presenter last
     * so its first callbacks find everything in place.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Calls the superclass directly so the overridden setVisibility, which talks to the
        // WindowManager, is not run before windowParams exists.
        super.setVisibility(GONE);
        windowParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL sends touches outside the bubble to the windows behind it, and
        // NOT_FOCUSABLE keeps key input and focus with the app underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // FLAG_SECURE keeps this window out of screenshots and screen recordings unless the
        // enable_screenshot flag is on.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
            windowParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        }

        // A square bubble sized from the screen; for example a 1080x1920 phone gives 1080 / 3 =
        // 360 px, and the width grows by 37 dp when the SDK bubble is shown.
        int bubbleSize = getBubbleSize();
        windowParams.width = bubbleSize;
        if (sdkBubbleShown) {
            windowParams.width = bubbleSize + UIDevice.dip2px(getContext(), 37.0F);
        }
        windowParams.height = bubbleSize;
        // Offsets are zero because the gravity alone pins the window to the anchor edge or corner;
        // x and y only become absolute during a drag.
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.gravity = gravityForOrientation(orientation);

        // One LayoutParams object is reused for every page preview that showSharingPage adds,
        // square at the bubble size with 2 px margins.
        pageLayoutParams = new FrameLayout.LayoutParams(bubbleSize, bubbleSize);
        pageLayoutParams.setMargins(2, 2, 2, 2);

        maskParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            maskParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            maskParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        maskParams.format = PixelFormat.RGBA_8888;
        // A full-screen overlay that takes no input: NOT_TOUCHABLE passes every touch through to
        // what lies below.
        maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        maskParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        maskParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Not attached yet, so this only records that the SDK bubble is hidden; the width set just
        // above already matches that.
        showSdkBubble(false);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeetEnd() {
        // Removes the floating windows only if the bubble is in float mode; the quit broadcast is
        // sent either way.
        if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
            MeetFloatingViewMgr.getInstance().removeViews();
        }
        Intent quitIntent = new Intent(SdkIntent.ACTION_QUIT_MEET);
        // The flag is read into the intent before it is cleared, so receivers get the state from
        // the meet that just ended.
        quitIntent.putExtra("key_is_recording", recording);
        recording = false;
        quitIntent.putExtra("key_org_id", orgId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(quitIntent);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged height={}", getHeight());
        switch (getVisibility()) {

        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Drops the reference as well, so later show calls start from an empty avatar slot.
     */
    public void removeAvatarView() {
        if (pageContainer != null) {
            pageContainer.removeView(avatarView);
        }
        avatarView = null;
    }

    /**
     * Clears the preview reference even when there is no container to remove it from.
     */
    public void removeBriefView() {
        if (pageContainer != null) {
            pageContainer.removeView(pageView);
        }
        pageView = null;
    }

    @Override
    public void setChatBadge(int num) {
        if (chatIndicator != null) {
            chatIndicator.setNumber(num);
        }
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * The marker is hidden first and shown again only for Started; any other state, including
     * Paused, leaves it hidden, and recording is only ever set to true here.
     */
    @Override
    public void setRecordingState(MxSession.RecordingStatus state) {
        Log.i(TAG, "setRecordingState(), state={}", state);
        if (recIndicationView != null) {
            recIndicationView.setVisibility(View.GONE);
            if (state == MxSession.RecordingStatus.Started) {
                recording = true;
                recIndicationView.setVisibility(View.VISIBLE);
            } else if (state == MxSession.RecordingStatus.Paused) {
                recIndicationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * VISIBLE adds the window once, guarded by attached so a second call does not add it twice;
     * hiding removes it only if it was showing. The WindowManager must already be set up by
     * onFinishInflate.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (!attached) {
                windowManager.addView(this, windowParams);
                attached = true;
            }
        } else {
            if (this.pageView != null && this.pageView instanceof PageContainer) {

            }
            // Only a change away from VISIBLE removes the window; GONE after INVISIBLE leaves the
            // WindowManager alone.
            if (getVisibility() == View.VISIBLE) {
                if (attached) {
                    windowManager.removeView(this);
                    attached = false;
                }
                showFrameBorder(false);
            }
        }

        super.setVisibility(visibility);
    }

    /**
     * VoIP state is checked before telephony, so a user in both channels gets the VoIP icon; a
     * null roster or a user in neither channel gets the audio-off icon.
     */
    @Override
    public void showAudioStatus(SessionRoster userInMeet) {
        if (userInMeet == null) {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        } else if(userInMeet.isInVoipChannel()) {
            if(userInMeet.isVoipMuted()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
            }
        } else if(userInMeet.isInTelephonyChannel()) {
            if(userInMeet.isTelephonyMuted()) {
                audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
            } else {
                audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
            }
        } else {
            audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
        }
    }

    @Override
    public void showMeetId(String meetId) {
        removeBriefView();
        removeAvatarView();
        if (topicView != null && !TextUtils.isEmpty(meetId)) {
            topicView.setText(BinderUtil.formatSessionNumber(meetId));
            topicView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showPeerAvatar(SessionRoster peer) {
        if (peer == null) {
            Log.w(TAG, "showPeerAvatar(), <peer> cannot be null");
            return;
        }

        removeBriefView();
        removeAvatarView();
        topicView.setVisibility(GONE);
        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String avatarPath = UserAvatarUtil.getCachedAvatar2x(peer);
        MXImageLoader.loadRosterAvatar(avatarView, avatarPath);

        if (pageContainer != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(2, 2, 2, 2);
            pageContainer.addView(avatarView, layoutParams);
        }
    }

    /**
     * Comparing the width with the bubble size keeps repeated calls from stacking: with a 360 px
     * bubble, show(true) widens the window once to 360 px plus 37 dp, and a second show(true) sees
     * a width above 360 and changes nothing.
     */
    public void showSdkBubble(boolean show) {
        sdkBubbleShown = show;
        if (!attached) {
            return;
        }
        int bubbleSize = getBubbleSize();
        if (sdkBubbleShown) {
            if (windowParams.width <= bubbleSize) {
                windowParams.width += UIDevice.dip2px(getContext(), 37.0F);
            }
        } else {
            if (windowParams.width > bubbleSize) {
                windowParams.width -= UIDevice.dip2px(getContext(), 37.0F);
            }
        }
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * Uses the same slot as the meet number: preview and avatar removed, topic text shown.
     */
    @Override
    public void showSharingMessage(int resId) {
        removeBriefView();
        removeAvatarView();
        if (topicView != null) {
            topicView.setText(resId);
            topicView.setVisibility(VISIBLE);
        }
    }

    /**
     * removeAllViews clears the container whatever it held; if no page view can be built the
     * bubble is left empty and the topic stays hidden.
     */
    @Override
    public void showSharingPage(BinderPage page) {
        Log.d(TAG, "showSharingPage()");
        if (page == null || pageContainer == null) {
            return;
        }
        topicView.setVisibility(View.GONE);
        removeAvatarView();
        pageView = null;
        //create a brief view to show the page content
        pageView = createPageView(getContext(), page);
        pageContainer.removeAllViews();
        if (pageView != null) {
            pageContainer.addView(pageView, pageLayoutParams);
        }
    }

    /**
     * This and the page-control methods that follow have empty bodies or return null, 0 or false,
     * so calls from a hosted page container do nothing in the bubble.
     */
    @Override
    public void showFrameBorder(boolean show) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showGenericError() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void pickImage() {

    }

    @Override
    public void onEnterPassword(BinderFile file) {

    }

    @Override
    public void showActionPanel() {

    }

    @Override
    public void hideActionPanel() {

    }

    @Override
    public void updateSigner() {

    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    @Override
    public void showActionBarRightButton(boolean show) {

    }

    @Override
    public void hideSelectContextMenu() {

    }

    @Override
    public RectF adjustRectF(RectF rect) {
        return null;
    }


    @Override
    public float getToolBarHeight() {
        return 0;
    }

    @Override
    public float getSignBarHeight() {
        return 0;
    }

    @Override
    public void checkSigneeHasElement(BinderPageElement element) {

    }

    @Override
    public void editSignature() {

    }

    @Override
    public void editInitials() {

    }

    @Override
    public void selectDate(DateSelectCallback callback, String localDate) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData tagData, float x, float y) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public void showBubbleText(String text, float x, float y, Integer color, float padding, Integer cornerRadius, float fontSize, Typeface face) {

    }

    @Override
    public void showBubblePlayIndicator(boolean isPlaying, RectF rect) {

    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle currentStyle) {

    }

    @Override
    public void showSelectContextMenu(RectF rect, ShapeDrawStyle shapeDrawStyle, boolean isCreateElement, int page) {

    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void addPositionComment(float x, float y) {

    }

    @Override
    public void showPositionComment(BinderPositionComment binderPositionComment) {

    }

    @Override
    public void getSelectElement(SvgElement elementView) {

    }

    @Override
    public void deleteSelectedElement() {

    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {

    }

    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public void notifyPageSetInvalid() {

    }

    @Override
    public void onLaserPointerMoved(String userId, long x, long y) {

    }

    @Override
    public void onLaserPointerCleared(String userId) {

    }

    @Override
    public boolean isAllElementSigned(String id) {
        return false;
    }

    @Override
    public boolean isAttachmentViewMode() {
        return false;
    }

    @Override
    public boolean isMeetInProgress() {
        return false;
    }

    @Override
    public void showStrokeSettingButton(Integer iconRes, float textSize) {

    }

    @Override
    public void onDownloadRequested(String objectId, String url, String token, long filesize, String fileName, String mimeType) {

    }

    /**
     * Any value outside the eight constants falls back to top-left, the same as NW.
     */
    private int gravityForOrientation(int orientation) {
        int gravity = Gravity.TOP | Gravity.LEFT;
        switch (orientation) {
            case FLOATING_ORIENTATION_NW:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case FLOATING_ORIENTATION_W:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_SW:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case FLOATING_ORIENTATION_NE:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case FLOATING_ORIENTATION_E:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case FLOATING_ORIENTATION_SE:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case FLOATING_ORIENTATION_N:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case FLOATING_ORIENTATION_S:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        return gravity;
    }

    private int getBubbleSize() {
        // 设定一个欲取得的View的宽度的系数
        final int widthCoefficient;
        if (AndroidUtils.isTablet(getContext())) {
            // 平板电脑的系数
            widthCoefficient = 4;
        } else {
            // 手机的系数
            widthCoefficient = 3;
        }

        Size size = UIDevice.getScreenSize(getContext());
        Log.d(TAG, "calcMyViewWidthByScreenSize screenSize=" + size);

        int myViewWidth;
        // Uses the shorter screen side so the size is the same in both rotations; a 2560x1600
        // tablet gives 1600 / 4 = 400 px.
        if (size.width > size.height) {
            // 横屏的情况的调整
            myViewWidth = (int) size.height / widthCoefficient;
        } else {
            // 宽度的像素值除以系数,得到欲取得的View的宽度
            myViewWidth = (int) size.width / widthCoefficient;
        }
        return myViewWidth;
    }

    /**
     * Returns the screen point where the window's top-left corner sits for the current anchor,
     * using the view's current size. For NE on a 1080-wide screen with a 360 px view, x = 1080 -
     * 360 = 720 and y = 0; NW and unknown values stay at (0, 0).
     */
    private Point getAnchorPoint() {
        int width = getWidth();
        int height = getHeight();
        Size screenSize = UIDevice.getScreenSize(getContext());
        Point point = new Point(0, 0);
        switch (orientation) {
            case FLOATING_ORIENTATION_NW:
                break;
            case FLOATING_ORIENTATION_W:
                point.x = 0;
                point.y = (int) screenSize.height / 2 - height / 2;
                break;
            case FLOATING_ORIENTATION_SW:
                point.x = 0;
                point.y = (int) screenSize.height - height;
                break;
            case FLOATING_ORIENTATION_NE:
                point.x = (int) screenSize.width - width;
                point.y = 0;
                break;
            case FLOATING_ORIENTATION_E:
                point.x = (int) screenSize.width - width;
                point.y = (int) screenSize.height / 2 - height / 2;
                break;
            case FLOATING_ORIENTATION_SE:
                point.x = (int) screenSize.width - width;
                point.y = (int) screenSize.height - height;
                break;
            case FLOATING_ORIENTATION_N:
                point.x = (int) screenSize.width / 2 - width / 2;
                point.y = 0;
                break;
            case FLOATING_ORIENTATION_S:
                point.x = (int) screenSize.width / 2 - width / 2;
                point.y = (int) screenSize.height - height;
                break;
            default:
                break;
        }
        return point;
    }

    /**
     * Type 80 builds the live screen-share view only while the meet is running and sharing has
     * started; in any other case it falls through to the page container factory like any other
     * type.
     */
    private ViewGroup createPageView(Context context, BinderPage page) {
        ViewGroup pageView = null;
        int type = page.getType();
        // 80: screen share page
        if (type == 80) {
            if(LiveMeetManager.getInst().isMeetInProgress() && LiveMeetManager.getInst().isScreenSharingStarted()) {
                MxScreenShareProvider shareProvider =  LiveMeetManager.getInst().getScreenShareProvider();
                return shareProvider != null ? shareProvider.createScreenShareView(getContext()) : null;
            }
        }
        pageView = PageContainerProvider.getPageContainerFactory().create(getContext(), type);
        if (pageView != null) {
            ((PageContainer) pageView).setPageControl(this);
            pageView.setTag(page);
        }
        return pageView;
    }

    /**
     * posX and posY are the window's top-left corner in screen pixels. In portrait the screen is
     * split left or right, and a vertical band of 1.5 view heights around the middle gives E or W.
     * For example, height 1920 and view 360 give a band from 960 - 180 - 90 = 690 to 960 + 180 +
     * 90 = 1230, so posY 500 on the right half snaps to NE. Landscape does the same with top and
     * bottom halves and a horizontal band that gives N or S.
     */
    private int calcOrientation(int posX, int posY) {
        Size screenSize = UIDevice.getScreenSize(getContext());
        boolean isLandscape = screenSize.width > screenSize.height;
        int currOrientation = FLOATING_ORIENTATION_NW;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (!isLandscape) {
            if (posX >= screenSize.width / 2) {
                if (posY < screenSize.height / 2 - viewHeight / 2 - viewHeight / 4) {
                    currOrientation = FLOATING_ORIENTATION_NE;
                } else if (posY > screenSize.height / 2 + viewHeight / 2 + viewHeight / 4) {
                    currOrientation = FLOATING_ORIENTATION_SE;
                } else {
                    currOrientation = FLOATING_ORIENTATION_E;
                }
            } else {
                if (posY < screenSize.height / 2 - viewHeight / 2 - viewHeight / 4) {
                    currOrientation = FLOATING_ORIENTATION_NW;
                } else if (posY > screenSize.height / 2 + viewHeight / 2 + viewHeight / 4) {
                    currOrientation = FLOATING_ORIENTATION_SW;
                } else {
                    currOrientation = FLOATING_ORIENTATION_W;
                }
            }
        } else {
            if (posY >= screenSize.height / 2) {
                if (posX < screenSize.width / 2 - viewWidth / 2 - viewWidth / 4) {
                    currOrientation = FLOATING_ORIENTATION_SW;
                } else if (posX > screenSize.width / 2 + viewWidth / 2 + viewWidth / 4) {
                    currOrientation = FLOATING_ORIENTATION_SE;
                } else {
                    currOrientation = FLOATING_ORIENTATION_S;
                }
            } else {
                if (posX < screenSize.width / 2 - viewWidth / 2 - viewWidth / 4) {
                    currOrientation = FLOATING_ORIENTATION_NW;
                } else if (posX > screenSize.width / 2 + viewWidth / 2 + viewWidth / 4) {
                    currOrientation = FLOATING_ORIENTATION_NE;
                } else {
                    currOrientation = FLOATING_ORIENTATION_N;
                }
            }
        }
        return currOrientation;
    }

    /**
     * Distance from the window's top-left corner to the finger at DOWN; MOVE subtracts it so the
     * bubble keeps the same point under the finger.
     */
    int dragOffsetX = 0;
    int dragOffsetY = 0;
    /**
     * Where the gesture began; zero means unset, and both are reset on every UP.
     */
    private int touchStartX = 0;
    private int touchStartY = 0;


    private boolean handleTouch(int action, float touchX, float touchY) {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        final int touchSlop = configuration.getScaledTouchSlop();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) touchX;
                int y = (int) touchY;
                saveTouchOffset(x, y);
                Log.d(TAG, "myLps=" + this.getLayoutParams());
                // Switching to TOP|LEFT makes x and y absolute screen coordinates for MOVE;
                // nothing is pushed to the WindowManager yet, so the window does not jump.
                windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                if (touchStartX == 0) {
                    touchStartX = x;
                }
                if (touchStartY == 0) {
                    touchStartY = y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Each move places the top-left corner at finger minus offset and pushes it only
                // while the window is actually shown.
                windowParams.x = (int) touchX - dragOffsetX;
                windowParams.y = (int) touchY - dragOffsetY;
                if (attached && getVisibility() == View.VISIBLE) {
                    windowManager.updateViewLayout(this, windowParams);
                }
                return true;

            case MotionEvent.ACTION_UP:
                int dx = Math.abs((int) touchX - touchStartX);
                int dy = Math.abs((int) touchY - touchStartY);
                // Movement inside the touch slop counts as a tap: anchor gravity and zero offsets
                // are restored, and returning false lets the click through to onClick.
                if (dx < touchSlop && dy < touchSlop) {
                    windowParams.gravity = gravityForOrientation(orientation);
                    windowParams.y = 0;
                    windowParams.x = 0;
                    touchStartY = 0;
                    touchStartX = 0;
                    return false;
                }
                // After a drag, the drop point picks the nearest anchor, and the window snaps
                // there with zero offsets.
                orientation = calcOrientation(windowParams.x, windowParams.y);
                windowParams.gravity = gravityForOrientation(orientation);
                windowParams.y = 0;
                windowParams.x = 0;
                if (attached && getVisibility() == View.VISIBLE) {
                    windowManager.updateViewLayout(this, windowParams);
                }
                touchStartY = 0;
                touchStartX = 0;
                break;

        }
        // DOWN returns false so click tracking can start; a drag-ending UP returns true and
        // consumes the event.
        return action == MotionEvent.ACTION_UP;
    }

    /**
     * Assumes the window sits exactly at getAnchorPoint for the current orientation, which holds
     * while gravity is the anchor gravity with zero offsets.
     */
    private void saveTouchOffset(int touchX, int touchY) {
        Point anchor = getAnchorPoint();
        dragOffsetX = touchX - anchor.x;
        dragOffsetY = touchY - anchor.y;
    }

    /**
     * Hands this view to the presenter again through onViewCreate, the same call made at the end
     * of onFinishInflate.
     */
    public void updateView() {
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }
}
