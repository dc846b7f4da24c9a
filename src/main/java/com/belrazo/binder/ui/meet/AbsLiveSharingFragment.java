/*
 * Hosts a live-meeting sharing screen made of an annotation action panel, a page container that
 * reports taps, and a frame that the shared meeting video view is attached to. onViewCreated
 * inflates the panel, finds the views, wires tap and layout-change listeners and then runs
 * refreshAnnotationToolbar. That method picks panel visibility and the annotation and laser
 * buttons from co-browse, screen-share, role, session and page state. Panel events go through one
 * listener object to the file-presenting tool provider or the screen-share annotator, whichever
 * LiveMeetManager currently has, and are reported to an optional OnLiveSharingEventListener. The
 * shared flags mIsAnnotationStart, mShowToolBar and mLandscape decide the video frame's
 * bottom-right margins.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.IMxScreenShareAnnotator;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsLiveSharingFragment extends MXFragment {
    private static final String TAG = "AbsLiveSharingFragment";
    /**
     * Inflated from a ViewStub in initActionPanel, so it is null until onViewCreated runs; this is
     * why the public undo/redo setters check it before use.
     */
    private LiveSharingActionPanel mActionPanel;
    private com.belrazo.binder.ui.widget.ProgressBar mProgressBar;
    /**
     * Base margin unit read from a dimension resource in onViewCreated; every video frame margin
     * set here is 2, 3 or 4 times this value, sometimes plus mButtonTopWidth.
     */
    private int mHideToolbarMarginRight;

    /**
     * Static, so all instances share it; it is measured only while it is still 0, from the bitmap
     * width of the annotation_rect drawable, the first time any instance creates its view.
     */
    private static int mButtonTopWidth;
    /**
     * Frame that receives the shared video view as its owner; the position helpers rewrite its
     * FrameLayout params, so it must sit inside a FrameLayout.
     */
    private MXVideoFrame m_VideoFrmPresenting;
    /**
     * When true, onStart calls checkVideoPresentMode to attach the video view to this fragment
     * again.
     */
    private boolean m_bNeedAttachVideoWindow = false;
    private LiveMeetFragmentContainer m_page_holder;
    private OnLiveSharingEventListener m_OnLiveSharingEventListener;
    /**
     * Optional extra tap listener; the page container's click handler calls it before toggling the
     * panel, but not during co-browse.
     */
    private LiveMeetFragmentContainer.onMotionEventListener m_OnMotionEventListener;
    /**
     * When set, it decides whether the panel may be shown; when null the panel is shown without a
     * check.
     */
    private ActionPanelHelper mActionPanelHelper;
    /**
     * Last value passed to onAnnotationToolsShow; while annotating, true places the video frame
     * with the wider end margin (top placement) and false with the narrower one (bottom
     * placement).
     */
    private boolean mShowToolBar;
    /**
     * True from onAnnotationStarted until onAnnotationStopped or the next
     * refreshAnnotationToolbar; while true, taps do not toggle the panel and video placement
     * follows mShowToolBar.
     */
    private boolean mIsAnnotationStart;
    /**
     * True when the root view is wider than tall; only the layout-change listener updates it, and
     * only a flip of this value refreshes the video frame.
     */
    private boolean mLandscape = false;

    /**
     * Host callbacks: supplies the page that the page-type checks read and receives annotation
     * start, end, tool-selection and snap notifications.
     */
    public interface OnLiveSharingEventListener {
        BinderPage getCurrentPage();

        void onAnnotationStarted();

        void onAnnotationEnded();

        void onAnnotationToolSelected();

        void onSnapClick();
    }

    /**
     * 判断是否可以显示 action panel。
     */
    public interface ActionPanelHelper {
        /**
         * Called in initAnnotationToolbar and on taps; an active laser pointer keeps the panel
         * visible even when this returns false.
         */
        boolean canShow();
    }

    public void setOnLiveSharingEventListener(OnLiveSharingEventListener listener) {
        m_OnLiveSharingEventListener = listener;
    }

    public LiveSharingActionPanel getActionPanel() {
        return mActionPanel;
    }

    /**
     * Forwards to the panel; before onViewCreated the call has no effect because the panel is
     * still null.
     */
    public void setRedoEnabled(boolean enabled) {
        if (mActionPanel != null) {
            mActionPanel.setRedoEnabled(enabled);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (mActionPanel != null) {
            mActionPanel.setUndoEnabled(enabled);
        }
    }

    /**
     * 设置是否需要绑定VideoCall 窗口
     * @param bNeed false：不需要绑定视屏窗口
     * */
    public void setNeedAttachVideoWindow(boolean bNeed){
        m_bNeedAttachVideoWindow = bNeed;
    }

    /**
     * 检查是否需要重新绑定视屏窗口到当前Fragment
     * */
    public void checkVideoPresentMode(){
        // Does nothing before onViewCreated has found the frame, or when the manager has no video
        // screen view.
        if (m_VideoFrmPresenting == null) {
            return;
        }
        MXMainScreenView avMainScreenView = LiveMeetManager.getInst().getVideoScreenView();
        if (avMainScreenView == null) {
            return;
        }
        // When joined, the frame is shown, made the owner of the shared video view, switched to
        // presenting mode and placed for the toolbar state; when not joined, the frame is only
        // hidden.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            m_VideoFrmPresenting.setVisibility(View.VISIBLE);
            avMainScreenView.setOwnerView(m_VideoFrmPresenting);
            avMainScreenView.setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModePresenting);
            // Unlike the refresh methods, this picks placement from mShowToolBar whether or not an
            // annotation is running.
            if (!mShowToolBar){
                setButtonPositionToBottom();
            }else {
                setButtonPositionToTop();
            }
        } else {
            m_VideoFrmPresenting.setVisibility(View.GONE);
        }
    }

    /**
     * 实时共享视图的尺寸改变时刷新 Video 视图的位置。
     * @param windowHeight video 视图需要在控制工具栏之上显示，
     *                     所以需要传入当前控制工具栏的高度。
     */
    public void refreshVideoUIByBottomMargin(int windowHeight) {
        // While annotating, placement follows mShowToolBar and windowHeight is ignored; otherwise
        // left and top margins are kept, the end margin depends on orientation and windowHeight
        // becomes the bottom margin.
        if (m_VideoFrmPresenting != null) {
            if (mIsAnnotationStart) {
                if (mShowToolBar) {
                    setButtonPositionToTop();
                } else {
                    setButtonPositionToBottom();
                }
            } else {
                FrameLayout.LayoutParams videoWindowLayoutParams =
                        (FrameLayout.LayoutParams) m_VideoFrmPresenting.getLayoutParams();
                final int margin_end;
                // Example with a unit of 10 px and a button width of 48 px: landscape end margin
                // is 10*4+48 = 88 px, portrait is 10*2 = 20 px.
                if (mLandscape) {
                    margin_end = mHideToolbarMarginRight * 4 + mButtonTopWidth;
                } else {
                    margin_end = mHideToolbarMarginRight * 2;
                }
                videoWindowLayoutParams.setMargins(
                        videoWindowLayoutParams.leftMargin,
                        videoWindowLayoutParams.topMargin,
                        margin_end,
                        windowHeight
                );
                m_VideoFrmPresenting.setLayoutParams(videoWindowLayoutParams);
            }
        }
    }

    /**
     * Same rule as refreshVideoUIByBottomMargin, but the current bottom margin is kept; the layout
     * listener calls it when orientation flips.
     */
    public void refreshVideoUIOnLayoutChange() {
        if (m_VideoFrmPresenting != null) {
            if (mIsAnnotationStart) {
                if (mShowToolBar) {
                    setButtonPositionToTop();
                } else {
                    setButtonPositionToBottom();
                }
            } else {
                FrameLayout.LayoutParams videoWindowLayoutParams =
                        (FrameLayout.LayoutParams) m_VideoFrmPresenting.getLayoutParams();
                final int margin_end;
                if (mLandscape) {
                    margin_end = mHideToolbarMarginRight * 4 + mButtonTopWidth;
                } else {
                    margin_end = mHideToolbarMarginRight * 2;
                }
                videoWindowLayoutParams.setMargins(
                        videoWindowLayoutParams.leftMargin,
                        videoWindowLayoutParams.topMargin,
                        margin_end,
                        videoWindowLayoutParams.bottomMargin
                );
                m_VideoFrmPresenting.setLayoutParams(videoWindowLayoutParams);
            }
        }
    }

    public void setActionPanelHelper(ActionPanelHelper helper) {
        mActionPanelHelper = helper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PageViewFragment onCreateView");
        // mRootView is inherited from MXFragment; the layout must contain every id looked up in
        // onViewCreated and initActionPanel.
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        //detach the video screen view from this fragment's video frame
        if (m_VideoFrmPresenting != null
                && m_VideoFrmPresenting.getChildCount() != 0) {
            if (LiveMeetManager.getInst().getVideoScreenView() != null) {
                LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-attachment on start only happens after the host has called
        // setNeedAttachVideoWindow(true).
        if (m_bNeedAttachVideoWindow) {
            checkVideoPresentMode();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel is inflated first so initAnnotationToolbar, the tap handler and
        // refreshAnnotationToolbar below all find it non-null.
        initActionPanel(view);

        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        mProgressBar.setVisibility(View.GONE);

        m_page_holder = (LiveMeetFragmentContainer)view.findViewById(R.id.fl_pager_holder);
        m_VideoFrmPresenting = (MXVideoFrame)view.findViewById(R.id.video_container_presenting);

        // Taps are ignored during co-browse; otherwise the extra listener is told first, and the
        // panel toggles only when no annotation is running.
        m_page_holder.setMotionEventListener(new LiveMeetFragmentContainer.onMotionEventListener() {
            @Override
            public void onClickUp() {
                //co-browse 时不响应点击事件。
                if (LiveMeetManager.getInst().isCoBrowseStarted()) {
                    return;
                }
                if (m_OnMotionEventListener != null) {
                    m_OnMotionEventListener.onClickUp();
                }
                if (!mIsAnnotationStart) {
                    // A visible panel hides unless the laser pointer is active; a hidden panel, or
                    // a visible one with laser active, becomes visible if the helper allows it or
                    // the laser is active, or always when there is no helper.
                    if (mActionPanel.getVisibility() == View.VISIBLE && !mActionPanel.isLaserPointerActive()) {
                        mActionPanel.setVisibility(View.GONE);
                    } else {
                        if (mActionPanelHelper != null) {
                            mActionPanel.setVisibility((mActionPanelHelper.canShow() || mActionPanel.isLaserPointerActive()) ? View.VISIBLE : View.GONE);
                        } else {
                            mActionPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        m_VideoFrmPresenting.disableClickListener();
        mHideToolbarMarginRight = ApplicationDelegate.getDimen(R.dimen.page_detail_button_margin);
        // Measured only once for the static field; the cast requires the annotation_rect drawable
        // to be a BitmapDrawable.
        if (mButtonTopWidth == 0) {
            mButtonTopWidth = ((BitmapDrawable)
                    ApplicationDelegate.getDrawable(R.drawable.annotation_rect))
                    .getBitmap().getWidth();
        }

        // Sets the initial panel state now that the panel and its event listener exist.
        refreshAnnotationToolbar();

        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only an orientation flip re-lays out the video frame; for example, a 1080x1920
                // view stays portrait through size changes that keep width below height.
                boolean landscape = view.getWidth() > view.getHeight();
                if (landscape != mLandscape) {
                    mLandscape = landscape;
                    refreshVideoUIOnLayoutChange();
                }
            }
        });
    }

    /**
     * True when the organization lets attendees annotate in meetings, or when this user is host or
     * presenter.
     */
    private boolean canAnnotation() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableAttendeeAnnotateInMeet()
                || LiveMeetManager.getInst().isHost() || LiveMeetManager.getInst().isPresenter();
    }

    public void refreshAnnotationToolbar() {
        // Any running annotation is first marked ended and reported, so the toolbar state starts
        // fresh.
        if (mIsAnnotationStart) {
            mIsAnnotationStart = false;

            if (m_OnLiveSharingEventListener != null) {
                m_OnLiveSharingEventListener.onAnnotationEnded();
            }
        }

        if (mActionPanel != null) {
            //co-browse on, hide annotation toolbar.
            if (LiveMeetManager.getInst().isCoBrowseStarted()) {
                mActionPanel.setVisibility(View.GONE);
                return;
            } else {
                mActionPanel.setVisibility(View.VISIBLE);
            }

            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                mActionPanel.stopAnnotation();
            }

            if (!LiveMeetManager.getInst().isPresenter()) {
                MXUIFeatureConfig.hasClipMeetScreen();
            }
            // The delete button depends on presenter role and on whether this user created the
            // sharing page; the snap button is always hidden here.
            mActionPanel.showPageDeleteButton(LiveMeetManager.getInst().isPresenter(), canDeletePage());
            mActionPanel.showPageSnapButton(false);
            boolean pageAnnotationEnabled = false;
            boolean pageLaserEnabled = false;

            // The session controller is looked up by meeting ID and a fixed key and may be
            // missing, so every use checks it and its config for null.
            MeetSessionControllerImpl meetSessionControl = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (meetSessionControl != null && meetSessionControl.getMeetSessionConfig() != null) {
                mActionPanel.updateAnnotationTools((meetSessionControl.getMeetSessionConfig().getAnnotationToolsConfig()));
            }

            // Screen-share annotation path (flag on and canDSAnnotation true) uses the fixed tool
            // set with annotation on and laser off; otherwise the standard toolbar is set up and
            // both come from the current page.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_ds_annotation) && canDSAnnotation()) {
                initDSAnnotationToolbar();
                pageAnnotationEnabled = true;
                pageLaserEnabled = false;
            } else {
                initAnnotationToolbar();
                pageAnnotationEnabled = isPageAnnotationEnabled();
                pageLaserEnabled = isPageLaserEnabled();
            }

            // When session config exists, its annotation setting overrides the value from either
            // branch; the laser value is never overridden.
            if (meetSessionControl != null && meetSessionControl.getMeetSessionConfig() != null) {
                pageAnnotationEnabled = meetSessionControl.getMeetSessionConfig().isAnnotationEnabled();
            }

            // Annotation also needs role permission and the right to create a whiteboard; the
            // laser only needs page support and role permission.
            boolean showAnnotation = pageAnnotationEnabled && canAnnotation()
                    && MEPCoreManager.getInstance().getACLManager().canCreateWhiteboard();
            boolean showLaser = pageLaserEnabled && canAnnotation();

            Log.d(TAG, "refreshAnnotationToolbar: showAnnotation={}, showLaser={}", showAnnotation, showLaser);
            mActionPanel.showPageAnnotationButtonEnabled(showAnnotation, showLaser);
            // Auto-start is posted 100 ms later on a Handler of the calling thread, then starts
            // annotation with tool 0, opens the annotation tray and reselects the last active
            // tool.
            if(canPreAnnotation()) {
                // start annotation automatically
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActionPanel.annotationStartWithTool(0);
                        mActionPanel.switchToAnnotationTray();
                        mActionPanel.selectLastActiveTool();
                    }
                }, 100);
            }
        }
    }

    /**
     * False when there is no host listener or no current page; otherwise the page utility decides.
     */
    private boolean isPageAnnotationEnabled() {
        if (m_OnLiveSharingEventListener != null) {
            BinderPage page = m_OnLiveSharingEventListener.getCurrentPage();
            if (page == null) {
                return false;
            }
            return BinderPageUtil.isAnnotationAvailable(page);
        } else {
            return false;
        }
    }

    /**
     * Same lookup as isPageAnnotationEnabled, but asks whether the laser pointer is available for
     * the page.
     */
    private boolean isPageLaserEnabled() {
        if(m_OnLiveSharingEventListener != null){
            BinderPage page = m_OnLiveSharingEventListener.getCurrentPage();
            if (page == null) {
                return false;
            }
            return BinderPageUtil.isLaserAvailable(page);
        }else {
            return false;
        }
    }

    /**
     * Reads LiveMeetManager's sharing page, not the listener's current page; true only when that
     * page's creator is this user.
     */
    private static boolean canDeletePage() {
        BinderPage page = LiveMeetManager.getInst().getSharingPage();
        if (page == null) {
            return false;
        }

        BinderMember creator = page.getCreator();
        return creator != null && creator.isMyself();
    }


    /**
     * True only for a page of type 0 that this user created while this user is also the presenter.
     */
    private boolean canPreAnnotation() {
        if (m_OnLiveSharingEventListener != null) {
            BinderPage page = m_OnLiveSharingEventListener.getCurrentPage();
            if(page == null){
                return false;
            }
            return page.getType() == 0 && page.getCreator() != null && page.getCreator().isMyself()
                    && LiveMeetManager.getInst().getPresenter()!= null && LiveMeetManager.getInst().getPresenter().isMyself();
        } else {
            return false;
        }
    }

    /**
     * Gives the same placement as setButtonPositionToBottom; onAnnotationStopped uses it to return
     * the frame once annotation ends.
     */
    private void stopZoom() {
        if (mLandscape) {
            setButtonPositionToTop();
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_VideoFrmPresenting.getLayoutParams();
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // Example with unit 10 and button width 48: end margin 20 px and bottom margin 10*3+48
            // = 78 px, anchored bottom-right.
            layoutParams.setMargins(0, 0, mHideToolbarMarginRight * 2, mHideToolbarMarginRight * 3 + mButtonTopWidth);
            m_VideoFrmPresenting.setLayoutParams(layoutParams);
        }
    }

    private void setButtonPositionToBottom() {
        // In landscape the bottom placement is the same as the top one, so only portrait uses the
        // narrower end margin.
        if (mLandscape) {
            setButtonPositionToTop();
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_VideoFrmPresenting.getLayoutParams();
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.setMargins(0, 0, mHideToolbarMarginRight * 2, mHideToolbarMarginRight * 3 + mButtonTopWidth);
            m_VideoFrmPresenting.setLayoutParams(layoutParams);
        }
    }

    /**
     * Left and top margins are zeroed; with unit 10 and width 48 the end margin is 88 px and the
     * bottom margin 78 px.
     */
    private void setButtonPositionToTop() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) m_VideoFrmPresenting.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.setMargins(0, 0, mHideToolbarMarginRight * 4 + mButtonTopWidth, mHideToolbarMarginRight * 3 + mButtonTopWidth);
        m_VideoFrmPresenting.setLayoutParams(layoutParams);
    }

    /**
     * A ViewStub can be inflated only once, so this must run exactly once per created view.
     */
    private void initActionPanel(View view) {
        final ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.live_sharing_action_panel);
        final View inflated = stub.inflate();
        mActionPanel = (LiveSharingActionPanel) inflated.findViewById(R.id.MX_PageDetail_ActionPanel);
        // This is the only place that registers onActionPanelEventListener, which the screen-share
        // toolbar setup later keeps.
        initAnnotationToolbar();
    }

    public void setMotionEventListener(LiveMeetFragmentContainer.onMotionEventListener listener){
        m_OnMotionEventListener = listener;
    }

    /**
     * Writes into the caller's array through the file-presenting provider's tool provider, cast to
     * MxAnnotationToolProvider; a file-presenting provider must exist.
     */
    public void getLocationOnScreen(int[] locations){
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.getLocationOnScreen(locations);
    }
    /**
     * Gives pen, highlight and arrow the same ARGB color 0xFFFFFF00, uses arrow size 1 instead of
     * 9, enables undo and redo and hides the more button.
     */
    private void initDSAnnotationToolbar() {
        mActionPanel.setDefaultPenSize(4);
        mActionPanel.setDefaultPenColor(0xFFFFFF00);
        mActionPanel.setDefaultHighlightSize(9);
        mActionPanel.setDefaultHighlightColor(0xFFFFFF00);
        mActionPanel.setDefaultArrowSize(1);
        mActionPanel.setDefaultArrowColor(0xFFFFFF00);
        setUndoEnabled(true);
        setRedoEnabled(true);
        mActionPanel.setAnnotationMoreButtonVisibility(false);

        // The six tool entries replace the panel's active tool list; the capacity of 8 only
        // presizes the list.
        List<ToolEntry> toolEntryList = new ArrayList<>(8);
        toolEntryList.add(new ToolEntry(11, true));
        toolEntryList.add(new ToolEntry(4, true));
        toolEntryList.add(new ToolEntry(5, true));
        toolEntryList.add(new ToolEntry(3, true));
        toolEntryList.add(new ToolEntry(2, true));
        toolEntryList.add(new ToolEntry(0, true));
        mActionPanel.setActiveTools(toolEntryList);
    }

    /**
     * Default colors come from indices 3 and 6 of AnnotationDataMgr.COLORS; it also registers the
     * event listener and resets the active tools.
     */
    private void initAnnotationToolbar() {
        mActionPanel.setDefaultPenSize(4);
        mActionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        mActionPanel.setDefaultHighlightSize(9);
        mActionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        mActionPanel.setDefaultArrowSize(9);
        mActionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);
        mActionPanel.setOnActionEventListener(onActionPanelEventListener);
        mActionPanel.setAnnotationMoreButtonVisibility(true);
        // Attendees never see the panel when participant annotation is turned off; everyone else
        // follows the helper-or-laser rule.
        if (!MXUIFeatureConfig.hasAnnotateOfParticipants() && LiveMeetManager.getInst().isAttendee()) {
            mActionPanel.setVisibility(View.GONE);
        } else {
            if (mActionPanelHelper != null) {
                mActionPanel.setVisibility((mActionPanelHelper.canShow() || mActionPanel.isLaserPointerActive()) ? View.VISIBLE : View.GONE);
            } else {
                mActionPanel.setVisibility(View.VISIBLE);
            }
        }
        mActionPanel.resetDefaultActiveTools();
    }

    /**
     * Each handler sends the action to either the file-presenting tool provider or the
     * screen-share annotator, and some also notify the host listener.
     */
    private LiveSharingActionPanel.OnMeetActionPanelEventListener onActionPanelEventListener = new LiveSharingActionPanel.OnMeetActionPanelEventListener() {
        @Override
        public void onUndoButtonClicked(View view) {
            Log.d(TAG, "onUndoButtonClicked");
            // Undo goes to the screen-share annotator when one exists, else to the global
            // UndoRedoManager.
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.undo();
            } else {
                UndoRedoManager.getInstance().undo();
            }
        }

        @Override
        public void onRedoButtonClicked(View view) {
            Log.d(TAG, "onRedoButtonClicked");
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.redo();
            } else {
                UndoRedoManager.getInstance().redo();
            }
        }

        @Override
        public void onMoreButtonClicked(View view) {
            Log.d(TAG, "onMoreButtonClicked");
            //show annotation tools.
            Bundle args = new Bundle();
            // The session's tool config is passed to the tools screen only when a config exists;
            // otherwise the bundle stays empty.
            MeetSessionControllerImpl meetSessionControl = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (meetSessionControl != null && meetSessionControl.getMeetSessionConfig() != null) {
                args.putInt("extra_annotation_config", meetSessionControl.getMeetSessionConfig().getAnnotationToolsConfig());
            }
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ToolsFragment.class.getName(), args);
        }

        @Override
        public void onSnapButtonClicked(View view) {
            Log.d(TAG, "onSnapButtonClicked");
            if (m_OnLiveSharingEventListener != null) {
                m_OnLiveSharingEventListener.onSnapClick();
            }
        }

        @Override
        public void onDeleteButtonClicked(View view) {
            Log.d(TAG, "onDeleteButtonClicked");

            // Deletion runs only after the user confirms, and only when a file-presenting provider
            // exists; the result callbacks ignore both outcomes.
            MXAlertDialog.showConfirmDialog(getContext(), null,
                    getString(R.string.Do_you_want_to_delete_the_file), R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
                        @Override
                        public void onConfirmed() {
                            if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                                LiveMeetManager.getInst().getFilePresentingProvider().deleteCurrentPage(new ApiCallback<Boolean>() {
                                    @Override
                                    public void onCompleted(Boolean aBoolean) {

                                    }

                                    @Override
                                    public void onFailed(SessionError sessionError) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled() {

                        }

                    });
        }

        @Override
        public void onToolSelectedClicked(View view) {
            Log.d(TAG, "onToolSelectedClicked");
        }

        @Override
        public void onColorPicked(int color) {
            Log.d(TAG, "onColorPicked");
            // The file-presenting tool provider takes priority; the panel's default colors are
            // updated only on the screen-share annotator path.
            AnnotationToolProvider toolProvider = getMeetToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (toolProvider != null) {
                toolProvider.setPenColor(color);
            } else if (annotator != null) {
                annotator.setColor(color);

                //同步更新各工具的默认颜色。
                mActionPanel.setDefaultArrowColor(color);
                mActionPanel.setDefaultHighlightColor(color);
                mActionPanel.setDefaultPenColor(color);
            }
        }

        @Override
        public void onColorSelectButtonClicked(View view) {
            Log.d(TAG, "onColorSelectButtonClicked");
        }

        @Override
        public void onDoneButtonClicked(View view) {
            Log.d(TAG, "onDoneButtonClicked");
        }

        @Override
        public void onStrokeSizeChanged(int oldStrokeSize, int newStrokeSize) {
            Log.d(TAG, "onStrokeSizeChanged");
            // Unlike color, stroke size is sent to both the file-presenting provider and the
            // annotator when both exist.
            if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setPenSize(newStrokeSize);
            }
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.setStrokeWidth(newStrokeSize);
            }
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            Log.d(TAG, "onStrokeSizeWindowClosed");
        }

        @Override
        public boolean isWebNotePage() {
            Log.d(TAG, "isWebNotePage");
            if (m_OnLiveSharingEventListener != null) {
                BinderPage page = m_OnLiveSharingEventListener.getCurrentPage();
                // A page counts as a web note only when its type value is 20; no listener or no
                // page gives false.
                return page != null && page.getType() == 20;
            } else {
                return false;
            }
        }

        @Override
        public boolean isUrlPage() {
            Log.d(TAG, "isUrlPage");
            if (m_OnLiveSharingEventListener != null) {
                BinderPage page = m_OnLiveSharingEventListener.getCurrentPage();
                // A page counts as a URL page only when its type value is 60.
                return page != null && page.getType() == 60;
            } else {
                return false;
            }
        }

        @Override
        public void onWebPageEditStarted() {
            Log.d(TAG, "onWebPageEditStarted");
            if (m_OnLiveSharingEventListener != null) {
                // A null page is passed on and editWebPage returns at once.
                BinderPage page = m_OnLiveSharingEventListener.getCurrentPage();
                //download vector path firstly.
                editWebPage(page);
            }
        }

        @Override
        public void onAnnotationClicked() {
            Log.d(TAG, "onAnnotationClicked");
        }

        @Override
        public void onAnnotationToolSelected(int annotationId) {
            Log.d(TAG, "onAnnotationToolSelected id=" + annotationId);
            // The annotation id is looked up in the panel's map; an id with no mapping, or a style
            // not listed below, leaves the type as None.
            ShapeDrawStyle style = mActionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(annotationId);
            MxAnnotationToolProvider.MxAnnotationType type = MxAnnotationToolProvider.MxAnnotationType.None;
            //convert local defined ShapeDrawStyle to MxAnnotationType
            if (style == ShapeDrawStyle.Points) {
                type = MxAnnotationToolProvider.MxAnnotationType.Handwriting;
            } else if (style == ShapeDrawStyle.Highlight) {
                type = MxAnnotationToolProvider.MxAnnotationType.Highlight;
            } else if (style == ShapeDrawStyle.Line) {
                type = MxAnnotationToolProvider.MxAnnotationType.Line;
            } else if (style == ShapeDrawStyle.Rect) {
                type = MxAnnotationToolProvider.MxAnnotationType.RoundRect;
            } else if (style == ShapeDrawStyle.ArrowLine) {
                type = MxAnnotationToolProvider.MxAnnotationType.Arrow;
            } else if (style == ShapeDrawStyle.Eraser) {
                type = MxAnnotationToolProvider.MxAnnotationType.Eraser;
            } else if (style == ShapeDrawStyle.LaserPointer) {
                type = MxAnnotationToolProvider.MxAnnotationType.LaserPointer;
            } else if (style == ShapeDrawStyle.Ellipse) {
                type = MxAnnotationToolProvider.MxAnnotationType.Ellipse;
            } else if (style == ShapeDrawStyle.Select) {
                type = MxAnnotationToolProvider.MxAnnotationType.Select;
            } else if (style == ShapeDrawStyle.Text) {
                type = MxAnnotationToolProvider.MxAnnotationType.Text;
            } else if (style == ShapeDrawStyle.Image) {
                type = MxAnnotationToolProvider.MxAnnotationType.Image;
            } else if (style == ShapeDrawStyle.Signature) {
                type = MxAnnotationToolProvider.MxAnnotationType.Signature;
            } else if (style == ShapeDrawStyle.AudioBubble) {
                type = MxAnnotationToolProvider.MxAnnotationType.AudioBubble;
            } else if (style == ShapeDrawStyle.VoiceTag) {
                type = MxAnnotationToolProvider.MxAnnotationType.VoiceTag;
            } else if (style == ShapeDrawStyle.UserPointer) {
                type = MxAnnotationToolProvider.MxAnnotationType.UserPointer;
            }
            // The file-presenting provider wins; the annotator only gets the type when no file is
            // presented.
            MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) getMeetToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (toolProvider != null) {
                toolProvider.setAnnotationType(type);
            } else if (annotator != null) {
                annotator.setType(type);
            }
            if (m_OnLiveSharingEventListener != null) {
                m_OnLiveSharingEventListener.onAnnotationToolSelected();
            }

            // Returns the panel to the annotation tray after any tool choice.
            if (mActionPanel != null) {
                mActionPanel.switchToAnnotationTray();
            }
        }

        @Override
        public void onAnnotationStarted(int type) {
            Log.d(TAG, "onAnnotationStarted");
            // Set first so that later refresh calls and taps see annotation mode.
            mIsAnnotationStart = true;

            if (m_OnLiveSharingEventListener != null) {
                m_OnLiveSharingEventListener.onAnnotationStarted();
            }

            if (!mShowToolBar) {
                setButtonPositionToBottom();
            } else {
                setButtonPositionToTop();
            }

            // The screen-share annotator is started after the video frame has been placed.
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.start();
            }
        }

        @Override
        public void onAnnotationStopped() {
            Log.d(TAG, "onAnnotationStopped");
            // Clears the tool on the file-presenting provider, or else stops the annotator, and
            // then returns the video frame with stopZoom.
            mIsAnnotationStart = false;

            if (m_OnLiveSharingEventListener != null) {
                m_OnLiveSharingEventListener.onAnnotationEnded();
            }

            AnnotationToolProvider toolProvider = getMeetToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (toolProvider != null) {
                toolProvider.setToolType(AnnotationToolProvider.AnnotationToolType.None);
            } else if (annotator != null) {
                annotator.stop();
            }

            stopZoom();
        }

        @Override
        public void onAnnotationToolsShow(boolean show) {
            // The value is always stored, but the frame only moves while an annotation is running.
            mShowToolBar = show;
            if (mIsAnnotationStart) {
                if (!mShowToolBar) {
                    setButtonPositionToBottom();
                } else {
                    setButtonPositionToTop();
                }
            }
        }

        @Override
        public void onLaserPointerClicked(View view, boolean checked) {
            Log.d(TAG, "onLaserPointerClicked");
            // Checked sets the laser tool and reports a tool selection; unchecked sets no tool and
            // reports annotation ended; only the file-presenting provider is touched.
            if (checked) {
                AnnotationToolProvider.AnnotationToolType type = AnnotationToolProvider.AnnotationToolType.LaserPointer;
                if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(type);
                }
                if (m_OnLiveSharingEventListener != null) {
                    m_OnLiveSharingEventListener.onAnnotationToolSelected();
                }
            } else {
                AnnotationToolProvider.AnnotationToolType type = AnnotationToolProvider.AnnotationToolType.None;
                if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                    LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(type);
                }
                if (m_OnLiveSharingEventListener != null) {
                    m_OnLiveSharingEventListener.onAnnotationEnded();
                }
            }
        }
    };

    private IMxScreenShareAnnotator getScreenShareAnnotator() {
        // Null when no screen share provider exists; callers treat null as no screen-share
        // annotation.
        MxScreenShareProvider provider = LiveMeetManager.getInst().getScreenShareProvider();
        if (provider == null) {
            return null;
        }
        return provider.getAnnotator();
    }

    private AnnotationToolProvider getMeetToolProvider() {
        MxFilePresentingProvider provider = LiveMeetManager.getInst().getFilePresentingProvider();
        // Null when no file is being presented, which makes callers fall back to the screen-share
        // annotator.
        return provider == null ? null : provider.getToolProvider();
    }

    private void editWebPage(final BinderPage page) {
        if (page == null) {
            return;
        }
        // Pages without a document name, or whose name ends in .eml or .html, are not edited.
        final String fileName = page.getOriginalDocumentName();
        // only pages with a document name that is not .eml/.html are edited
        if (fileName == null ||
                fileName.endsWith(".eml") || fileName.endsWith(".html")) {
            return;
        }
        // On completion the result string is read as a file path and its text opens the editor;
        // download errors are only logged.
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String path, String result) {
                Log.i(TAG, "downloadVectorPath(), result={}", result);
                final String htmlTxt = readWebContent(result);
                openWebEditor(page, htmlTxt);
            }

            @Override
            public void onError(String path, int errorCode, String errorMsg) {
                Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMsg);
            }

            @Override
            public void onProgressUpdate(String path, long completedBytes, long totalBytes) {
            }
        });
    }

    private static boolean canDSAnnotation() {
        // Requires screen sharing started, this user not the presenter and a known presenter; then
        // true if there is no screen share provider or it supports annotation.
        if (!LiveMeetManager.getInst().isScreenSharingStarted()) {
            return false;
        }
        if (LiveMeetManager.getInst().isPresenter()) {
            return false;
        }
        if (LiveMeetManager.getInst().getPresenter() == null) {
            return false;
        }
        return (LiveMeetManager.getInst().getScreenShareProvider() == null)
                || LiveMeetManager.getInst().getScreenShareProvider().isSupportAnnotation();
    }

    private String readWebContent(final String fileName) {
        // A null or empty path gives null, which is then passed to the editor as the text.
        if (StringUtils.isEmpty(fileName)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8));
            String line = reader.readLine();
            while (line != null) {
                // readLine strips line breaks, so lines are joined without them: a file holding
                // "a\nb" yields "ab".
                builder.append(line);
                line = reader.readLine();
            }
        } catch (final IOException e) {
            // On a read error, whatever was read so far is returned, possibly an empty string.
            Log.e(TAG, "readWebContent()", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    private void openWebEditor(final BinderPage page, final String htmlTxt) {
        // The editor opens only after the lock is granted; a failed lock shows the note-editing
        // conflict dialog instead.
        LiveMeetManager.getInst().lockWebEditor(page, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setItemId(page.getId());
                pageVO.setObjectId(page.getObjectId());
                // The editor is started for the parent fragment when there is one, otherwise for
                // this fragment, with request code 302.
                Fragment fragment = (getParentFragment() == null) ? AbsLiveSharingFragment.this : getParentFragment();
                WEditorFragment.editWebNote(getActivity(), fragment, 302, BinderPageUtil.getPageName(page), htmlTxt, pageVO);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setMessage(ApplicationDelegate.getString(R.string.Another_user_is_editing_this_note))
                        .setPositiveButton(R.string.OK, AbsLiveSharingFragment.this);
                showDialog(builder.create(), "dlg_tag_note_editing_conflict");
            }
        });
    }

    public void editSelectedElement() {
        // Each selected-element and insert method below casts the current file-presenting tool
        // provider to MxAnnotationToolProvider and forwards the call, so a file-presenting
        // provider must exist.
        MxAnnotationToolProvider annotaionProvider = (MxAnnotationToolProvider) getMeetToolProvider();
        annotaionProvider.editSelectedElement();
    }

    public void deleteSelectedElement() {
        MxAnnotationToolProvider annotationProvider = (MxAnnotationToolProvider) getMeetToolProvider();
        annotationProvider.deleteSelectedElement();
    }

    public void doneSelectedElement() {
        MxAnnotationToolProvider annotationProvider = (MxAnnotationToolProvider) getMeetToolProvider();
        annotationProvider.doneSelectedElement();
    }

    public void bringSelectedElementToFront() {
        MxAnnotationToolProvider annotationProvider = (MxAnnotationToolProvider) getMeetToolProvider();
        annotationProvider.bringSelectedElementToFront();
    }

    public void saveAudioBubble(final BubbleTagData data) {
        // Hands the bubble data to the tool provider, which stores it as an audio bubble
        // annotation.
        MxAnnotationToolProvider annotationProvider = (MxAnnotationToolProvider) getMeetToolProvider();
        annotationProvider.saveAudioBubble(data);
    }

    public void saveSignature() {
        MxAnnotationToolProvider annotationProvider = (MxAnnotationToolProvider) getMeetToolProvider();
        annotationProvider.saveSignature();
    }

    public void addImageAnnotation(final String path) {
        MxAnnotationToolProvider annotationProvider = (MxAnnotationToolProvider) getMeetToolProvider();
        // The image file path is passed unchanged to the tool provider to add as an image
        // annotation.
        annotationProvider.addImage(path);
    }
}
