package com.belrazo.binder.ui.pageview;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.time.DateFormatUtils;
import java.io.FileInputStream;
import java.util.List;
import org.parceler.Parcels;

/**
 * PagerFragment Implementation
 */
public class PagerFragmentImpl extends AbsPagerFragment implements
        OnActionPanelListener,
        ActionPanelCallback,
        PagerView,
        AlertDialogFragment.ViewDelegate,
        SigneeListAdapter.OnItemClickListener,
        BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener,
        OnRecordStatusListener,
        PositionCommentLayer.PositionCommentDragListener {
    private static final String TAG = "PageView";

    private final Handler handler = new Handler();

    private PagerPresenter presenter;

    private PageDetailActionPanel actionPanel;

    private View commentsLayout;

    private BelrazoClipClient clipClient;

    private EntityBase currentEntity;

    // recording state: 0 -> normal, 1 -> reach max size limit
    private int recordState = 0;

    private MenuItem menuItem;

    private PopupWindow popupWindow;

    @Override
    public void onPrevPage() {
        if (mPager.getCurrentItem() > 0) {
            PageFragment pageFragment = getPrimaryFragment();

            // Any selected element is finished before leaving the page.
            pageFragment.doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);

        } else {
            Log.w(TAG, "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onPrevSign() {
        PageFragment primaryFragment = getPrimaryFragment();
        if (primaryFragment != null) {
            String currentElementId = primaryFragment.getCurrentElementId();
            BinderSignatureElement prevSignElement = presenter.getPrevSignElement(currentElementId);
            if (prevSignElement == null) {
                return;
            }
            scrollToSignElement(prevSignElement);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        Log.i(TAG, "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);
        doneCreatePositionComments();
        hideSelectContextMenu();
        EntityBase currentPage = null;
        if (mPagerAdapter != null) {
            Log.i(TAG, "onPageSelected: count={}", mPagerAdapter.getCount());
            currentPage = mPagerAdapter.getPage(position);
            // An empty slot or a whole file has no page comments, so the panel is closed.
            // Otherwise an open panel is reloaded for the new page.
            if (currentPage == null || currentPage instanceof BinderFile) {
                hideCommentsView();
            } else {
                if (isCommentsViewShowing()) {
                    onPageCommentsClick(null);
                }
            }
            updateTitle(currentPage);
            checkButtons(currentPage);

        }
        if (actionPanel != null) {
            // In sign stage 3 the enabled state of the sign button is left as it is. ACD binders
            // always hide the button.
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.showSignBtnEnabled(!mBinder.isSR() && isSignAllowed());
            }
            if (mBinder.isACD()) {
                actionPanel.forceHideSignButton(true);
            }
        }

        int totalPage = 1;
        int currentPageNum = 1;

        if (actionPanel != null) {
            // do not need to update the pagination bar if sign panel has been shown
            if (!actionPanel.hasSignPanel()) {
                if (currentPage instanceof BinderPage) {
                    BinderPage page = (BinderPage) currentPage;
                    // Pages of type 1 are shown as a single page without pagination.
                    if (page.getType() == 1) {
                        currentPageNum = totalPage = 1;
                        actionPanel.showPaginationView(false);

                    } else {
                        BinderFile binderFile = page.getFile();
                        if (binderFile != null) {
                            currentPageNum = mPagerAdapter.getPageNumber(currentPage);
                            totalPage = binderFile.getPageCount();
                        }
                        actionPanel.showPaginationView(true);
                    }

                    // While a sign file is active, the comment count is taken from that file
                    // rather than from the selected page.
                    if (presenter != null && presenter.getCurrentSignFile() != null) {
                        presenter.preShowCommentCount(presenter.getCurrentSignFile());
                    } else if (presenter != null) {
                        presenter.preShowCommentCount(currentPage);
                    }
                } else {
                    actionPanel.showPaginationView(false);
                    if (presenter != null) {
                        presenter.preShowCommentCount(currentPage);
                    }
                }
                // A file reporting 0 pages leaves the bar untouched. The bar is only interactive
                // with more than one page and no transaction on mPagerVO.
                if (totalPage != 0) {
                    actionPanel.updatePaginationBar(
                            getString(R.string.page_index_of_page_number, currentPageNum, totalPage),
                            (totalPage != 1 && mPagerVO != null && mPagerVO.getTransaction() == null),
                            0);
                }
            } else {
                updateSignPagination();
            }
        }

        // This is posted so it runs after the current selection work, when the new primary
        // fragment is in place. By then the activity may be gone, so that is checked first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w(TAG, "onPageSelected: activity destroyed!");
                    return;
                }
                PageFragment primaryFragment = getPrimaryFragment();
                if (primaryFragment == null) {
                    Log.w(TAG, "onPageSelected: cannot get primary fragment!");
                } else if (primaryFragment.getPageContainer() instanceof ImagePageContainer) {
                    if (!actionPanel.isClipActionPanelShown()) {
                        showPositionCommentTip();
                    }
                    updatePositionCommentState();
                }
                autoOpenFlow();
            }
        });

        // schedule delay replace page
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 300 ms after selection, a neighbouring entry that is still a whole BinderFile is
                // replaced in place by its pages. positionEx follows the shown item when the list
                // before it grows.
                int positionEx = position;
                boolean needUpdate = false;
                // check prev
                int index = positionEx - 1;
                if (index >= 0 && index < mPagerAdapter.getCount()) {
                    final EntityBase page = mPagerAdapter.getPage(index);
                    if (page instanceof BinderFile) {
                        List<BinderPage> binderPages = ((BinderFile) page).getPages();
                        if (binderPages != null && !binderPages.isEmpty()) {
                            // The pages are inserted after the file first, then the file is
                            // removed, so its slot turns into its pages. For example, a 4-page
                            // file at index 2 with the current item at 3 leaves the current item
                            // at 3 + 4 - 1 = 6.
                            mPagerAdapter.getPages().addAll(index + 1, binderPages);
                            mPagerAdapter.getPages().remove(index);
                            needUpdate = true;
                            positionEx += binderPages.size() - 1;
                        }
                    }
                }

                // check after
                index = position + 1;
                // The same expansion is done for the entry at position + 1. positionEx is not
                // changed for it.
                if (index >= 0 && index < mPagerAdapter.getCount()) {
                    final EntityBase page = mPagerAdapter.getPage(index);
                    if (page instanceof BinderFile) {
                        List<BinderPage> binderPages = ((BinderFile) page).getPages();
                        if (binderPages != null && !binderPages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(index + 1, binderPages);
                            mPagerAdapter.getPages().remove(index);
                            needUpdate = true;
                        }
                    }
                }

                // The adapter is notified only if the list changed. The pager then jumps without
                // animation to the shifted index, so the same page stays on screen.
                if (needUpdate) {
                    mPagerAdapter.notifyDataSetChanged();
                    mPager.setCurrentItemImmediately(positionEx);
                }
            }
        }, 300);

        if (mPagerAdapter != null) {
            // This is the number of entries after the selected one. For example, 10 entries with
            // position 7 gives 2, and the last entry gives 0.
            updateMandatoryReadView(mPagerAdapter.getCount() - 1 - position);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        actionPanel.onPause();
    }

    @Override
    public void onPositionChanged(BinderPositionComment posComment, float x2d, float y2d) {
        if (presenter != null) {
            // This BinderPage only carries the binder id and the current page id, as a reference
            // for the update.
            BinderPage relatedPage = new BinderPage();
            relatedPage.setObjectId(mBinder.getObjectId());
            relatedPage.setId(getCurrentPage().getId());

            presenter.updatePositionComment(relatedPage, posComment, x2d, y2d);
        }
    }

    @Override
    public boolean onPreResumeRec() {
        // A running meeting holds the audio device, so resuming is refused with an alert.
        if (LiveMeetManager.isMeetInProgress()) {
            MXAlertDialog.showAlert(ApplicationDelegate
                    .getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device),
                    null);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onPauseRec() {
        clipClient.pauseRecording();
    }

    @Override
    public void onResumeRec() {
        // Buttons are refreshed before recording continues.
        checkButtons(getCurrentPage());
        clipClient.resumeRecording();
    }

    @Override
    public void onRecordStarted() {
        // Rotation stays locked while recording. It is unlocked in onRecordStopped and
        // onRecordError.
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.onRecStarted();
        }
        // This is remembered for onRecordStopped, which attaches the clip to this entity.
        currentEntity = getCurrentPage();
    }

    @Override
    public void onRecordPaused() {
        actionPanel.onRecPaused();
    }

    @Override
    public void onRecordResumed() {
        actionPanel.onRecResumed();
    }

    @Override
    public void onRecordStopped(String filePath, long startTime) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (!TextUtils.isEmpty(filePath)) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            FileInputStream fileInputStream = null;
            long recordDuration = 0;
            int videoWidth = 0;
            int videoHeight = 0;
            // A missing or non-numeric metadata value only leaves that field and the later ones at
            // 0, and the save screen still opens. For example, a file without video size keeps its
            // duration but gets 0 x 0. Failing to open or read the file ends here with a toast.
            try {
                fileInputStream = new FileInputStream(filePath);
                mmr.setDataSource(fileInputStream.getFD());
                String duration =
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width =
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height =
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                try {
                    recordDuration = Long.parseLong(duration);
                    videoWidth = Integer.parseInt(width);
                    videoHeight = Integer.parseInt(height);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                Log.e(TAG, "onRecordStopped() - ", e);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
                return;
            } finally {
                IOUtilsCompat.closeQuietly(fileInputStream);
                mmr.release();
            }
            Bundle bundle = new Bundle();
            bundle.putLong("startTime", startTime);
            bundle.putLong("duration", recordDuration);
            // The name is the Clip string with the date in MM-dd-yyyy form, plus ".mp4".
            String recordName = ApplicationDelegate.getString(R.string.Clip, DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy"));
            recordName += ".mp4";
            bundle.putString("recordName", recordName);
            bundle.putString("path", filePath);
            bundle.putInt("video_width", videoWidth);
            bundle.putInt("video_height", videoHeight);

            EntityVO binderEntityVO = new EntityVO();
            binderEntityVO.setObjectId(mBinder.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(binderEntityVO));

            // If the activity is already gone, the save UI is started from the application
            // context.
            Context context = getActivity();
            if (context == null) {
                // Get application context
                context = ApplicationDelegate.getContext();
                Log.d(TAG, "onRecordStopped activity is destroyed!");
            }

            // currentEntity was captured in onRecordStarted, so the clip is tied to the page
            // recording began on, not the page shown now.
            if (currentEntity != null) {
                if (currentEntity instanceof BinderPage) {
                    BinderPageVO binderPageVO = new BinderPageVO();
                    binderPageVO.copyFrom((BinderPage) currentEntity);
                    bundle.putParcelable("BinderPageVO",
                            Parcels.wrap(binderPageVO));
                } else if (currentEntity instanceof BinderFile) {
                    BinderFileVO binderFileVO = new BinderFileVO();
                    binderFileVO.copyFrom((BinderFile) currentEntity);
                    bundle.putParcelable("BinderFileVO",
                            Parcels.wrap(binderFileVO));
                }
            }
            if (recordState == 1) {
                bundle.putString("message", ApplicationDelegate
                        .getString(R.string.Clip_file_size_limit, String
                                .format("%dMB", 500L)));
            }
            if (getFolderArgument() != null) {
                bundle.putParcelable("folder", getFolderArgument());
            }
            bundle.putBoolean("Show_Share", presenter == null ? false : presenter.hasShareOption());
            UIDevice.showAdaptiveUI(
                    context, Navigator.getActivity(8),
                    SaveClipFragment.class, bundle);
        }
        hideProgress();

        // In binder-clip mode the hosting activity finishes once the save UI has been launched.
        if (isBinderClip()) {
            getActivity().finish();
        }
    }

    @Override
    public void onRecordError() {
        if (presenter != null) {
            // Local mode is left after a failed recording, and rotation is unlocked again.
            presenter.setLocalMode(false);
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRecordTimeTick(int seconds) {
        if (actionPanel != null && actionPanel.isRecStarted()) {
            long size = clipClient.getRecordingFileSize();
            // when recording size hits the threshold, show notification message
            if (size >= 471859200L) {
                // m counts half-megabyte units (1 MB = 1024 * 1024 bytes), and m / 2 + m % 2
                // rounds it to whole megabytes, half up. For example, 471859200 bytes gives m =
                // 900 and "450MB", while m = 901 gives "451MB".
                int m = (int) (size / 512 / 1024);
                String currentSize = String.format("%dMB", m / 2 + m % 2);
                String maxSize = String.format("%dMB", 500L);
                String text = ApplicationDelegate.getString(R.string.Clip_file_size_alert, currentSize, maxSize);
                actionPanel.showRecordAlert(text);
                Log.d(TAG, "current size = " + size);
            }

            // auto stop recording once it hits the max size limit
            if (size >= 519045120L) {
                onPauseRec();
                checkButtons(getCurrentPage());
                // notify user the recording has hit max size limit
                recordState = 1;
                setRecording(false);
            }
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String fileName, BinderFile binderFile) {
        DownloadUtils.download(getActivity(), Uri.parse(url.toString()), fileName);
        // The download is also recorded as a file-download activity.
        PostActivityUtil.postFileDownloadActivityLog(binderFile);
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errCode, String errMsg) {
        if (presenter != null && !presenter.handleShareResourceFailed(errCode, errMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(),
                    R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String url, String downloadUrl,
            String previewUrl) {
        // The presenter gets the first chance to handle the share. The helper is cleaned up before
        // being pointed at this file.
        if (presenter != null && !presenter.handleShareResource(url, downloadUrl, previewUrl)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(binderFile);
            // Signature files are offered for sharing without checking for annotations.
            if (binderFile instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 2);
                return;
            }
            PageFeedShareHelper.getInstance().showShareOptions(true,
                    BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, binderFile), url, 3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        actionPanel.onResume();
    }

    @Override
    public void onPlayAudio(String audioUrl) {
        Log.i(TAG, "onPlayAudio(), url={}", audioUrl);
        if (!TextUtils.isEmpty(audioUrl)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), Uri.parse(audioUrl));
        }

    }

    @Override
    public void onPlayVideo(String videoUrl, String videoName) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", videoUrl, videoName);
        if (!TextUtils.isEmpty(videoUrl)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), Uri.parse(videoUrl));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The sign stage lives in the AnnotationDataMgr singleton, so it is saved with the
        // instance state.
        outState.putInt("signStage", AnnotationDataMgr.getInstance().getSignStage());
    }

    @Override
    public void onSignButtonPressed() {
        // The flag tells the presenter whether the file already carries annotations.
        if (!presenter.hasAnnotationOnFile(getCurrentPage())) {
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        } else {
            presenter.startSignWithAnnotation(getCurrentPage(), true);
        }
    }

    @Override
    public void onSignCancel() {
        // Anonymous binders get a popup at the bottom of the page instead of the confirm dialog.
        if (mBinder.isAnonymousBinder()) {
            popupWindow = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (popupWindow != null) {
                popupWindow.showAtLocation(mRootView.findViewById(R.id.fl_page_background),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), getString(R.string.Cancel_Signature),
                    getString(R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost),
                    R.string.Leave, R.string.Stay, new MXAlertDialog.OnConfirmDialogListener() {
                        // Signed elements are reset before the page closes and edit mode ends, so
                        // no partial signature stays.
                        @Override
                        public void onConfirmed() {
                            // back to view mode
                            presenter.resetSignedElements();
                            onPageCloseClick(null);
                            onEditMode(false);
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
        }
    }

    @Override
    public void onSignConfirm(final View view) {
        // Without a network, the confirm does nothing.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // A selected element must be committed before submitting. Submission happens only after
        // that completes; on error, a generic error is shown and nothing is submitted.
        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    hideProgress();
                    confirmSignSubmit(view, false);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "doneSelectedElement - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                    hideProgress();

                    showGenericError();
                }
            });
        } else {
            confirmSignSubmit(view, false);
        }
    }

    @Override
    public void onSignDecline() {
        // Arguments are copied so the decline screen's extras don't change this fragment's own
        // Bundle. 125 is the request code for the result.
        Bundle args = new Bundle(getArguments());
        args.putParcelable("KEY_SIGN_FILE", presenter.getCurrentSignFile());
        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(mBinder);
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        UIDevice.showAdaptiveUIForResult(getActivity(), this,
                125, Navigator.getActivity(8), DeclineSignReasonFragment.class.getName(), args);
    }
}
