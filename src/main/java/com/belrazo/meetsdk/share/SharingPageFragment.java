package com.belrazo.meetsdk.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.DateSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.core.R;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.util.Log;

import java.util.Date;
import java.util.List;

/**
 * Many IPageControl methods are left empty or return fixed values, so those features do nothing
 * inside a meeting share.
 */
public class SharingPageFragment extends Fragment implements IPageControl {

    private static final String logTag = "SharingPageFragment";

    /**
     * These keys are used only for the saved instance state, not for fragment arguments.
     */
    public static final String ARGS_OBJECT_ID = "objectId";
    public static final String ARGS_PAGE_ID = "pageId";
    public static final String ARGS_IS_FILE_SHARE = "is_file_share";

    protected View mRootView;
    protected MeetBinderPager mPager;
    protected MeetPagerAdapter mPagerAdapter;
    protected CorePagerVO mPagerVO;
    protected String mObjectId;
    protected String mSharingPageId;
    /**
     * When true, creation and destruction are reported to the file presenting provider.
     */
    private boolean fileShare;

    public void setOnSharingUIEventListener(OnSharingViewEventListener callback) {
        this.listener = callback;
    }

    private OnSharingViewEventListener listener;
    /**
     * Remembers the switch setting so that a value given before the view exists can be applied in
     * onCreateView.
     */
    private boolean pageSwitchEnabled = false;

    /**
     * Returns null before onCreateView has built the adapter. Otherwise the adapter's primary item
     * is cast to PageFragment.
     */
    public PageFragment getPrimaryFragment() {
        if(mPagerAdapter == null) {
            return null;
        }
        return (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    /**
     * Applies the setting at once if the pager exists, and stores it for a pager created later.
     */
    public void setPresenter(boolean isAllow) {
        if (mPager != null) {
            mPager.setPageSwitchEnabled(isAllow);
        }
        pageSwitchEnabled = isAllow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are restored only on recreation. On first creation they keep the values given to
        // the setters before attach.
        if (savedInstanceState != null) {
            mObjectId = savedInstanceState.getString(ARGS_OBJECT_ID);
            mSharingPageId = savedInstanceState.getString(ARGS_PAGE_ID);
            fileShare = savedInstanceState.getBoolean(ARGS_IS_FILE_SHARE);
        }

        // This check runs after the restore step, so a recreated file share fragment reports
        // itself again.
        if(fileShare && getFilePresentingProvider() != null) {
            getFilePresentingProvider().onSharingFragmentCreated(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_OBJECT_ID, mObjectId);
        outState.putString(ARGS_PAGE_ID, mSharingPageId);
        outState.putBoolean(ARGS_IS_FILE_SHARE, fileShare);
    }

    protected int getLayoutId() {
        return R.layout.fragment_filesharing_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mPager = (MeetBinderPager) mRootView.findViewById(R.id.pager);
        mPager.setPageSwitchEnabled(pageSwitchEnabled);
        // ViewPager treats a limit below 1 as its default of 1, so neighbouring pages are still
        // kept alive.
        mPager.setOffscreenPageLimit(0);
        // The adapter gets this fragment as its IPageControl, so page annotation requests come
        // back into this class.
        mPagerAdapter = new MeetPagerAdapter(getChildFragmentManager(), this);
        mPagerVO = new CorePagerVO();
        // The binder carries only the object id given through setObjectId.
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(mObjectId);
        mPagerVO.setBinder(binderObject);
        // Null when no listener has been set yet, so setOnSharingUIEventListener has to be called
        // before the view is created.
        mPagerVO.setOpenedPage(getSharingPage());   // the pager opens at the page the meet shares
        mPager.setTag(mPagerVO);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnCorePagerListener(new CorePagerView.OnCorePagerListener() {
            @Override
            public void notifyPagerEmpty() {
                Log.w(logTag, "notifyPagerEmpty");
            }

            @Override
            public void notifyFileUpdated(BinderFile mxFile) {
            }

            @Override
            public void sortFiles(List<EntityBase> files) {
            }

            @Override
            public void notifyPageSelected(int position) {
            }

            @Override
            public boolean showFileDeleteDialog() {
                return false;
            }
        });

        mPager.setOnPageContainerListener(new BinderPager.OnPageContainerListener() {
            @Override
            public void onSingleTapConfirmed(MotionEvent event) {

            }

            @Override
            public void onLongTapConfirmed(MotionEvent event) {

            }

            @Override
            public void onPlayAudio(String url) {
                CoreDeviceUtil.playAudio(getActivity(), Uri.parse(url));
            }

            @Override
            public void onPlayVideo(String url, String videoType) {
                CoreDeviceUtil.playVideo(getActivity(), Uri.parse(url), videoType, true);
                // Video status is reported only while page switching is enabled and a listener
                // exists, with status 10 and a progress of 0.
                if (pageSwitchEnabled && listener != null) {
                    // 10: video is playing
                    listener.setVideoStatus(mSharingPageId, 10, 0L);
                }
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page is passed to the listener as a BinderPage.
                BinderPage page = (BinderPage) mPagerAdapter.getPage(position);
                if (listener != null) {
                    listener.onPageSelected(page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The view tree is released and the listener dropped before super runs. Any later listener
        // callback is ignored until a new listener is set.
        releaseViewTree(mRootView);
        clearListener();

        super.onDestroyView();

        // Mirrors the report made in onCreate, and uses the same fileShare condition.
        if(fileShare && getFilePresentingProvider() != null) {
            getFilePresentingProvider().onSharingFragmentDestroyed(this);
        }
    }

    public void setIsFileShare(boolean isFileShare) {
        this.fileShare = isFileShare;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    protected int getCurrentItem() {
        // Gives -1 when there is no pager, and that -1 is passed on to the adapter by
        // getCurrentPage.
        return mPager == null ? -1 : mPager.getCurrentItem();
    }

    public EntityBase getCurrentPage() {
        int position = getCurrentItem();
        return (mPagerAdapter == null) ? null : mPagerAdapter.getPage(position);
    }

    public BinderPage getSharingPage() {
        // Reads the field once into a local, so the null check and the call use the same
        // reference.
        OnSharingViewEventListener listener = this.listener;
        if (listener == null) {
            return null;
        }
        return listener.getSharingPage();
    }

    public void setSharingPageId(final String pageId) {
        mSharingPageId = pageId;
    }

    /**
     * Like the other forwarding methods, this does nothing when no listener is set.
     */
    @Override
    public void editSignature() {
        if (listener != null) {
            listener.onEditSignature();
        }
    }

    @Override
    public void editInitials() {
    }

    @Override
    public void selectDate(final DateSelectCallback cb, final String dateString) {
    }

    @Override
    public void hideTextStyleSelectView() {
    }

    @Override
    public void showTextStyleSelectView(final TextTagData tagData, float x, float y) {
    }

    @Override
    public void hideActionPanel() {
    }

    @Override
    public void showActionBarRightButton(boolean enable) {
    }

    @Override
    public void showActionPanel() {
    }

    @Override
    public void setUndoEnabled(boolean enable) {
        if (listener != null) {
            listener.onSetUndoEnabled(enable);
        }
    }

    @Override
    public void setRedoEnabled(boolean enable) {
        if (listener != null) {
            listener.onSetRedoEnabled(enable);
        }
    }

    /**
     * Acts on whichever page fragment is primary, not on the page passed in. Before the view
     * exists nothing happens.
     */
    public void clearLaserPointer(BinderPage sharingPage) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().clearLaserPointer();
        }
    }

    /**
     * The coordinates are handed unchanged to the primary page fragment.
     */
    public void moveLaserPointerTo(BinderPage sharingPage, long squareX, long squareY) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().moveLaserPointerTo(squareX, squareY);
        }
    }

    public void onVideoStatusUpdate(BinderPage sharingPage, int status, long progressMS) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().onVideoStatusUpdate(sharingPage, status, progressMS);
        }
    }

    @Override
    public void createAudioBubble(BubbleTagData tagData) {
        if (listener != null) {
            listener.onCreateAudioBubble(tagData);
        }
    }

    @Override
    public void editAudioBubble(BubbleTagData tagData) {
        if (listener != null) {
            listener.onEditAudioBubble(tagData);
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
    }

    @Override
    public void pickImage() {
        if (listener != null) {
            listener.onPickImage();
        }
    }

    @Override
    public void showBubblePlayIndicator(boolean playing, RectF viewRect) {
        if (listener != null) {
            listener.onShowBubblePlayIndicator(playing, viewRect);
        }
    }

    /**
     * Calls doneEdit(true) on the current primary page, if there is one.
     */
    public void doneAnnotation() {
        if(getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit(true);
        }
    }

    @Override
    public void showPositionComment(BinderPositionComment cmt) {

    }

    @Override
    public void checkSigneeHasElement(BinderPageElement element) {

    }

    /**
     * Always answers false, whatever the signee.
     */
    @Override
    public boolean isAllElementSigned(String signeeId) {
        return false;
    }

    @Override
    public void showBubbleText(String text, float x, float y, Integer fillColor, float fontSize, Integer textColor, float alpha, Typeface textStyle) {

    }

    /**
     * Both bar heights are reported as 0, so pages reserve no space for them.
     */
    @Override
    public float getToolBarHeight() {
        return 0;
    }

    @Override
    public float getSignBarHeight() {
        return 0;
    }

    @Override
    public boolean isMeetInProgress() {
        return false;
    }

    @Override
    public boolean isAttachmentViewMode() {
        return false;
    }

    @Override
    public void onEnterPassword(BinderFile attachment) {
    }

    @Override
    public void notifyPageSetInvalid() {

    }

    @Override
    public void showStrokeSettingButton(Integer strokeColor, float width) {
    }

    @Override
    public void deleteSelectedElement(){
    }

    @Override
    public void updateSigner() {
    }

    @Override
    public void onDownloadRequested(String url, String saveAs, String pinCode, long timeout, String downloadUrl, String destPath) {

    }

    @Override
    public void showNetworkError() {
    }

    @Override
    public void showGenericError() {

    }

    /**
     * Always returns null instead of an adjusted rectangle.
     */
    @Override
    public RectF adjustRectF(RectF rect) {
        return null;
    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced before the preferences are
     * read.
     */
    @Override
    public String getSignaturePath() {
        // Returns null when no signature path has been stored.
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        if(prefs == null) {
            return null;
        }
        return prefs.getString("KEY_SIGNATURE_PATH", null);
    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    @Override
    public void getSelectElement(SvgElement svgElement) {

    }

    /**
     * Null when there is no session provider. Callers check the result before using it.
     */
    private MxFilePresentingProvider getFilePresentingProvider() {
        if (MxSessionManager.getInstance().getSessionProvider() == null) {
            return null;
        }
        return MxSessionManager.getInstance().getSessionProvider().getFilePresentingProvider();
    }

    /**
     * Walks the view tree depth first, detaching background drawable callbacks and clearing
     * ImageView images. AdapterView is skipped because it does not support removeAllViews. Other
     * ViewGroups have their children released first and then removed.
     */
    private void releaseViewTree(View root) {
        if (root == null) {
            return;
        }

        if (null != root.getBackground()) {
            root.getBackground().setCallback(null);
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        } else if (root instanceof AdapterView) {
            // adapter views manage their own children
        } else if (root instanceof ViewGroup) {
            ViewGroup temp = (ViewGroup) root;
            for (int i = 0; i < temp.getChildCount(); ++i) {
                releaseViewTree(temp.getChildAt(i));
            }
            temp.removeAllViews();
        }
    }

    @Override
    public void addPositionComment(float x, float y) {
    }

    @Override
    public void onLaserPointerMoved(String userId, long squareX, long squareY) {
        if (listener != null) {
            listener.onLaserPointerMoved(userId, squareX, squareY);
        }
    }

    @Override
    public void onLaserPointerCleared(String userId) {
        if (listener != null) {
            listener.onLaserPointerCleared(userId);
        }
    }

    @Override
    public void showSelectContextMenu(RectF rect, ShapeDrawStyle style, boolean lock, int lineCount) {
        // lineCount is not passed to the listener, only the rectangle, the style and the lock
        // flag.
        if(listener != null){
            listener.onShowSelectContextMenu(rect,style, lock);
        }
    }

    @Override
    public void hideSelectContextMenu() {
        if(listener != null){
            listener.onHideSelectContextMenu();
        }
    }

    /**
     * Called from onDestroyView, so a recreated view needs the listener to be set again.
     */
    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
