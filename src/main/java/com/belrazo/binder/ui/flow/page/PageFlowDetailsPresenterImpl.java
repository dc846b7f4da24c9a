/*
 * Drives the detail screen for one flow page: it keeps the page's file and folder in sync, edits
 * the page's comments, and copies the page's file into another binder. After the inherited
 * subscription, it subscribes to the folder that holds the page's file. File and page changes are
 * matched by id against the base page and passed to the view as update or delete notices. A
 * PageProfileInteractor is created only in onBinderLoadSuccess, so the comment methods need a
 * loaded binder, and cleanup releases it. An event-bus handler starts an asynchronous file copy
 * and shows progress until it ends.
 */
package com.belrazo.binder.ui.flow.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class PageFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderPage>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback {
    public static final String TAG = "PageFlowDetailsPresenterImpl";

    /**
     * Null until onBinderLoadSuccess and again after cleanup. While it is null, sendVoiceMessage
     * and sendTextMessage do nothing.
     */
    private PageProfileInteractor profileInteractor;

    @Override
    public void subscribeFileCallback() {
        super.subscribeFileCallback();

        if (mBaseObject != null) {
            // A page with no file, or a file with no parent, subscribes with a null folder. File
            // change callbacks below then depend on how the interactor treats a null folder.
            BinderFile file = mBaseObject.getFile();
            BinderFolder folder = file != null ? file.getParent() : null;
            mFileInteractor.subscribeSubFiles(folder, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    @Override
    public void cleanup() {
        // The base cleanup runs first, then the profile interactor is released and cleared so
        // later comment sends are skipped.
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    @Override
    public void share(BinderPage page) {
        // Sharing a page goes through the inherited sharePage.
        sharePage(page);
    }

    /**
     * Works only on the comment attached to the feed. A null feed, or a feed with no page comment,
     * returns without calling the interactor. The outcome is only logged.
     */
    protected void deletePageComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderComment comment = feed.getPageComment();
        if (comment == null) {
            return;
        }
        profileInteractor.deleteComment(comment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Same guards as deletePageComment. The new text and mention list are passed through
     * unchanged, and the result is only logged.
     */
    public void updatePageComment(BinderFeed feed, String comment, List<String> mentionList) {
        if (feed == null) {
            return;
        }
        BinderComment binderComment = feed.getPageComment();
        if (binderComment == null) {
            return;
        }
        profileInteractor.updateComment(binderComment, comment, mentionList, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "PAGE updateComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> list) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> list) {
        Log.i(TAG, "onBinderFilesUpdated");
        // Each changed file's id is compared with the base page's file id. The first match
        // notifies the view and ends the loop, so a batch gives at most one notice. If the base
        // page has no file, the first iteration returns without a notice.
        for (BinderFile file : list) {
            BinderFile baseFile = mBaseObject.getFile();
            if (baseFile == null) return;
            if (TextUtils.equals(file.getId(), baseFile.getId())) {
                if (mView != null) mView.notifyBaseObjectUpdate();
                return;
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> list) {
        Log.i(TAG, "onBinderFilesDeleted");
        for (BinderFile file : list) {
            // Same matching as the update case, but a match tells the view the base object was
            // deleted.
            BinderFile baseFile = mBaseObject.getFile();
            if (baseFile == null) return;
            if (TextUtils.equals(file.getId(), baseFile.getId())) {
                if (mView != null) mView.notifyBaseObjectDelete();
                return;
            }
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    /**
     * Folder changes need no handling here, so these callbacks are empty.
     */
    @Override
    public void onBinderFoldersCreated(List<BinderFolder> list) {

    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> list) {

    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> list) {

    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pageList) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pageList) {
        Log.i(TAG, "onBinderPagesDeleted");
        // Pages are matched by the page's own id rather than its file id. An empty list does
        // nothing.
        for (BinderPage page : pageList) {
            if (TextUtils.equals(page.getId(), mBaseObject.getId())) {
                if (mView != null) mView.notifyBaseObjectDelete();
                return;
            }
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pageList) {
        Log.i(TAG, "onBinderPagesUpdated");
        for (BinderPage page : pageList) {
            if (TextUtils.equals(page.getId(), mBaseObject.getId())) {
                if (mView != null) mView.notifyBaseObjectUpdate();
                return;
            }
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    @Override
    public void onBinderLoadSuccess(boolean anyBinderChanged) {
        super.onBinderLoadSuccess(anyBinderChanged);
        // Each successful load creates a fresh interactor bound to the current base page. From
        // then on the comment methods have something to call.
        profileInteractor = new PageProfileInteractorImpl();
        profileInteractor.init(mBaseObject, null);
    }

    @Subscribe
    @Override
    public void onSubscribeEvent(ActionEvent event) {
        // Only event id 119 with action_module 3 is handled. Every other event or module falls
        // through with no effect.
        switch (event.getId()) {
            case 119:
                Bundle args = event.getArguments();
                switch (args.getInt("action_module")) {
                    case 3:
                        // With no BinderFolderVO in the arguments, folder stays null and the copy
                        // is made with a null target folder.
                        BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                        BinderFolder folder = null;
                        if (folderVO != null) {
                            folder = folderVO.toBinderFolder();
                        }
                        // The event source is taken as the target binder. A null source ends
                        // handling before progress is shown.
                        UserBinder binder = (UserBinder) event.getSource();
                        if (binder == null) {
                            return;
                        }

                        List<BinderFile> resources = new ArrayList<>();
                        resources.add(mBaseObject.getFile());
                        // Progress is shown before the asynchronous copy starts. It is hidden in
                        // both onCompleted and onError, so it cannot stay up after the copy ends.
                        showProgress();
                        // A feature flag decides the suppress argument passed to copyFiles.
                        boolean isSuppress = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                        // Copy names come from the resources list and the names in arg_file_list,
                        // one list for the single file being copied.
                        List<String> copyNameList = BinderFileUtil.getNextNames(resources, args.getStringArrayList("arg_file_list"));
                        mFileInteractor.copyFiles(resources, binder.getBinderId(), folder, copyNameList, isSuppress, false, new Interactor.Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> binderFiles) {
                                hideProgress();
                            }
                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                                hideProgress();
                            }
                        });
                        break;
                }
                break;
        }
    }

    @Override
    public void sendVoiceMessage(String filePath, long duration, String feedID) {
        if (profileInteractor != null) {
            profileInteractor.createComment(feedID, null, filePath, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment result) {
                    Log.i(TAG, "PAGE sendVoiceMessage(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
            // The alert check runs right after the comment is queued, without waiting for the
            // callback. A voice comment passes no new mentions, only mMentionList.
            if (mView != null) mView.checkShowPingUserAlerts(null, mMentionList);
        }
    }

    @Override
    public void sendTextMessage(String message, List<String> mentionList) {
        if (profileInteractor != null) {
            // A text comment uses a null file path and a zero duration, the reverse of the voice
            // case above.
            profileInteractor.createComment(message, mentionList, null, 0, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment result) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
            // Compares the mentions in this message with mMentionList once the comment has been
            // queued.
            if (mView != null) mView.checkShowPingUserAlerts(mentionList, mMentionList);
        }
    }
}
