/*
 * Drives the detail screen of one flow inside a binder: it loads the binder, then the flow, and
 * passes model changes from its interactors on to the view T. initialize must run before
 * onViewCreate, because onViewCreate calls init on the mBinderInteractor that initialize creates.
 * onViewCreate works out a binder id, builds the file-import, feed and file-folder interactors
 * around one shared BinderObject, and starts the binder load. onBinderLoadSuccess then builds
 * mBinderFlow, and initFlowInteractor subscribes to the flow, its activities, references and
 * checklists. User actions go to the matching interactor, and new files become flow attachments
 * through createAttachments. cleanup tears down each interactor field and the EventBus
 * registration.
 */
package com.belrazo.binder.ui.flow;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The presenter is registered as the callback for flow, binder, feed, activity, checklist and
 * checklist-task events, so most model changes reach it through the overridden on* methods below.
 * K is the type of mBaseObject.
 */
public abstract class AbsFlowDetailsPresenter<T extends FlowDetailsView, K extends EntityBase> extends MvpPresenterBase<T, BinderFlow> implements BinderFlowInteractor.OnBinderFlowCallback, BinderInteractor.OnBinderCallback, BinderFeedsInteractor.OnBinderFeedCallback, BinderFlowInteractor.OnFlowActivityCallback, BinderFlowInteractor.OnFlowChecklistCallback, BinderFlowInteractor.OnChecklistTaskCallback {
    /**
     * Package-private so that UrlPreviewCallback and UrlPreviewListener log under the same tag.
     */
    static final String LOG_TAG = "AbsFlowDetailsPresenter";

    protected BinderFeedsInteractor mBinderFeedsInteractor;
    protected FileImportInteractor mFileImportInteractor;
    protected BinderFlowInteractor mFlowInteractor;
    private BinderFileFolderInteractor mFileFolderInteractor;
    protected BinderInteractor mBinderInteractor;
    /**
     * Set by setBinderId. When it is not empty it wins over every other source of the binder id in
     * onViewCreate and clearUnreadMessages.
     */
    private String mBinderId = null;
    /**
     * Set by setFront. clearUnreadMessages marks the binder as read only while this is true, so
     * feeds that arrive while the screen is in the background stay unread.
     */
    private boolean mIsFront;

    /**
     * The flow handed to initialize, or fetched from a matching transaction in
     * onBinderLoadSuccess. initFlowInteractor does nothing while it is null.
     */
    protected BinderFlow mData;
    /**
     * Starts as whatever setBaseObject supplied. It is replaced by the flow's own base object once
     * the flow subscription succeeds, and it is the target passed with sent text and voice
     * messages.
     */
    public K mBaseObject;
    /**
     * A new BinderFlow made in onBinderLoadSuccess that carries only the id and binder id copied
     * from mData. The flow interactor is initialised with this object.
     */
    protected BinderFlow mBinderFlow;
    public BinderObject mBinderObject;
    /**
     * Becomes true only after a successful flow subscription. While it stays false, each
     * onBinderUpToDate calls initFlowInteractor again.
     */
    private boolean mIsFlowValid;

    /**
     * Taken from the "has_board_owner_delegate" entry of the owner capabilities fetched in
     * onBinderUpToDate. It stays false until that fetch completes.
     */
    private boolean mOwnerHasDelegate;
    /**
     * Null until the owner capabilities arrive. While it is null, every has* feature check returns
     * true.
     */
    private Map<String, String> mOwnerCapTags;

    /**
     * Replaced as a whole on each successful reloadMentionList, and passed to the view when it
     * checks ping alerts after a message is sent.
     */
    protected List<BinderMember> mMentionList = new ArrayList<>();

    /**
     * Created by createAudioFeed and handed to sendVoiceMessage, which clears it again through
     * resetAudioFeed once the send has been issued.
     */
    protected BinderFeed mAudioFeed;

    /**
     * Looked up by binder id in onViewCreate. It is used only to pass its content-filter listener
     * to the file-import interactor.
     */
    private ChatControllerImpl mChatController;

    /**
     * Fetches the binder members and, on success, both stores them as the mention list and pushes
     * them to the view. On error the previous list is kept. It does nothing before
     * mBinderInteractor exists.
     */
    private void reloadMentionList() {
        if (mBinderInteractor != null) {
            mBinderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    mMentionList = binderMembers;
                    if (mView != null) {
                        mView.reloadBinderMembers(binderMembers);
                    }
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }

    /**
     * Passes no completion callback, so success or failure is not reported back to this presenter.
     */
    public void assignTo(UserObject newAssignee) {
        Log.i(LOG_TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, mBaseObject);
        if (mFlowInteractor != null) {
            mFlowInteractor.assignTo(newAssignee, null);
        }
    }

    /**
     * Reads write permission from mBinderObject on each call rather than caching it;
     * refreshRolePermissions uses the same check after member updates.
     */
    public boolean canWrite() {
        boolean canWrite = BinderUtil.canWrite(mBinderObject);
        Log.d(LOG_TAG, "canWrite() binderObject={}, return {}", mBinderObject, canWrite);
        return canWrite;
    }

    /**
     * Each interactor is cleaned up and its field set to null. Because most presenter methods
     * check these fields for null, calls made after cleanup become no-ops instead of reaching a
     * disposed interactor.
     */
    @Override
    public void cleanup() {
        super.cleanup();

        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }

        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }

        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.cleanup();
            mBinderFeedsInteractor = null;
        }

        if (mFileFolderInteractor != null) {
            mFileFolderInteractor.cleanup();
            mFileFolderInteractor = null;
        }
        mAudioFeed = null;

        if (mFileImportInteractor != null) {
            mFileImportInteractor.cleanup();
            mFileImportInteractor = null;
        }
        // An exception from unregistering is logged and swallowed, so the attachment map below is
        // still cleared.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "unregister error");
        }

        // Drops stubs for URI uploads that are still pending. Their later
        // onFileDescriptorCompleted finds nothing and creates no attachment.
        mAttachmentMap.clear();
    }

    /**
     * Clear unread feeds of current user
     */
    public void clearUnreadMessages() {
        // Reset read status
        if (mBinderObject != null && mIsFront) {
            // The flag passed to markAsRead is true only when the user binder reports a first
            // unread feed time greater than zero.
            mBinderObject.getUserBinder().markAsRead((mBinderObject.getUserBinder().getFirstUnreadFeedTime() > 0), null);
        }

        // Remove notification from status bar
        String binderId = null;
        // The binder id for cancelling the status-bar notification is chosen in this order:
        // mBinderId, then the id of mBinderObject, then the binder id of a UserBinder base object.
        // For example, with an empty mBinderId and a loaded mBinderObject whose object id is "b1",
        // the notification for "b1" is cancelled.
        if (!TextUtils.isEmpty(mBinderId)) {
            binderId = mBinderId;
        } else if (mBinderObject != null) {
            binderId = mBinderObject.getObjectId();
        } else {
            if (mBaseObject != null) {
                if (mBaseObject instanceof UserBinder) {
                    UserBinder userBinder = (UserBinder) mBaseObject;
                    binderId = userBinder.getBinderId();
                }
            }
        }
        // With no id from any source, no notification is cancelled.
        if (!TextUtils.isEmpty(binderId)) {
            MEPNotificationHelper.getInstance().cancel(binderId);
        }
    }

    public void closeTodo() {
        if (mFlowInteractor != null) {
            // Turns the flow's to-do state off. The current flow name is passed as the
            // description, and the tags are null.
            mFlowInteractor.makeTodo(false, mBinderFlow.getName(), null, null);
        }
    }

    /**
     * Marks the to-do complete or not complete without a callback. The view hears about the change
     * only through flow update callbacks.
     */
    public void completeTodo(boolean isCompleted) {
        Log.i(LOG_TAG, "completeTodo: isCompleted={}", isCompleted);
        if (mFlowInteractor != null) {
            mFlowInteractor.setCompleted(isCompleted, null);
        }
    }

    /**
     * When the files already belong to this binder they are referenced straight away. Otherwise
     * names that do not clash with this binder's root files are worked out first, and the files
     * are then copied into this binder before the copies are attached.
     */
    public void copyBinderFiles(final String objectId, final List<BinderFile> files) {
        // Requires mBinderObject to be set, because its object id is read here without a null
        // check.
        if (TextUtils.equals(objectId, mBinderObject.getObjectId())) {
            createAttachments(files, null);
        } else {
            // getNextFileNames reports a failed lookup through onCompleted with null, so
            // nextFileNames below can be null.
            getNextFileNames(null, files, new Interactor.Callback<List<String>>() {

                @Override
                public void onCompleted(List<String> nextFileNames) {
                    // A short-lived interactor is bound to the source binder, identified by
                    // objectId, and does the copy into this binder. It is cleaned up in both the
                    // success and the error branch.
                    final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    BinderObject binderObject = new BinderObject();
                    binderObject.setObjectId(objectId);
                    interactor.init(binderObject, null, null);
                    // Whether the copy suppresses its feed entry comes from the Flaggr flag
                    // enable_suppress_feed_for_copy_file.
                    interactor.copyFiles(files, mBinderObject.getObjectId(), null, nextFileNames, Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file), false, new Interactor.Callback<List<BinderFile>>() {

                        @Override
                        public void onCompleted(List<BinderFile> binderFiles) {
                            interactor.cleanup();
                            // Only a non-null result is turned into attachments.
                            if (binderFiles != null) {
                                createAttachments(binderFiles, null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String s) {
                            Log.e(LOG_TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, s);
                            interactor.cleanup();
                        }
                    });
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(LOG_TAG, "copyFiles onError(), errorCode={}, message={}", i, s);
                }
            });

        }
    }

    /**
     * Links already-existing files or pages to the flow as references. A success needs no handling
     * here, and an error is only logged. Nothing happens once the flow interactor is gone.
     */
    protected void createAttachments(List<BinderFile> files, List<BinderPage> pages) {
        if (mFlowInteractor != null) {
            mFlowInteractor.createReferences(files, pages, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(LOG_TAG, "createReferences onError(), errorCode={}, message={}", i, s);
                }
            });
        }
    }

    /**
     * Only creates the voice-message feed object and keeps it. The message is sent later by
     * sendVoiceMessage.
     */
    public void createAudioFeed(String path) {
        if (mBinderFeedsInteractor != null) {
            mAudioFeed = mBinderFeedsInteractor.createVoiceMessageFeed(path);
        }
    }

    /**
     * Aborts early when checkFileSize flags the image path, when the importer is gone, or when the
     * path is empty. The image is then uploaded under a name that does not clash with this
     * binder's root files. The attachment is created from the pending response rather than in the
     * upload callback.
     */
    public void createImageFile(final ImageProcessor.BitmapInfo bitmapInfo) {

        if (UserCapUtil.checkFileSize(bitmapInfo.path)) {
            return;
        }
        if (mFileImportInteractor == null) {
            return;
        }
        // GIF images are forced to use their original size, so the original path is sent below and
        // the animation is not replaced by a resized frame.
        if (bitmapInfo.isGif)
            bitmapInfo.useOriginalSize = true;

        if (TextUtils.isEmpty(bitmapInfo.path)) {
            return;
        }

        // The base name is the last path segment; for example "/sdcard/Pictures/a.jpg" becomes
        // "a.jpg", which getNextFileName may change when that name is already taken.
        getNextFileName(null, new File(bitmapInfo.path).getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String s) {
                // Checked again because cleanup may have run while the name lookup was in flight.
                if (mFileImportInteractor == null) {
                    return;
                }
                // The useOriginalSize flag decides whether originalPath is sent or null.
                JsonResponse pending = mFileImportInteractor.createImageFile(null,
                        bitmapInfo.path,
                        s,
                        bitmapInfo.outWidth,
                        bitmapInfo.outHeight,
                        bitmapInfo.thumbnailPath,
                        bitmapInfo.useOriginalSize ? bitmapInfo.originalPath : null,
                        true,
                        null,
                        new Interactor.Callback<BinderFile>() {

                            @Override
                            public void onCompleted(BinderFile binderFile) {
                                Log.i(LOG_TAG, "createImageFile onCompleted()");
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(LOG_TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, message);

                                if (mView != null) {
                                    mView.showUploadFileErrorDialog(errorCode, message);
                                }
                            }
                        });
                // A pending response already carries the new file id, so the file is attached to
                // the flow straight away without waiting for the upload callback.
                handleCreateFileResponse(pending);
            }

            @Override
            public void onError(int i, String s) {
                Log.e(LOG_TAG, "createImageFile onError(), errorCode={}, message={}", i, s);
            }
        });
    }

    /**
     * Each image goes through createImageFile on its own, so each one gets its own name lookup and
     * its own attachment. An empty list does nothing.
     */
    public void createImageFiles(List<ImageProcessor.BitmapInfo> modelList) {
        if (modelList == null) {
            Log.e(LOG_TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (modelList.size() > 0) {
            for (ImageProcessor.BitmapInfo model : modelList) {
                createImageFile(model);
            }
        }
    }

    /**
     * Works the same way as createImageFile, but sends the location tags. There is no size check,
     * and upload errors are only logged, not shown.
     */
    public void createLocationFile(final ImageProcessor.BitmapInfo bitmapInfo, String fileName) {
        getNextFileName(null, fileName, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String s) {
                if (mFileImportInteractor == null) {
                    return;
                }
                JsonResponse pending = mFileImportInteractor.createLocationFile(null,
                        bitmapInfo.path,
                        s,
                        bitmapInfo.outWidth,
                        bitmapInfo.outHeight,
                        bitmapInfo.thumbnailPath,
                        bitmapInfo.tags,
                        true,
                        null,
                        new Interactor.Callback<BinderFile>() {

                            @Override
                            public void onCompleted(BinderFile binderFile) {
                                Log.i(LOG_TAG, "createLocationFile onCompleted()");
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(LOG_TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
                            }
                        });
                // As with images, the attachment is made from the pending response.
                handleCreateFileResponse(pending);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Needs no name lookup. The URL file is created directly, and its attachment comes from the
     * pending response.
     */
    public void createUrlFile(final String url, final String title) {
        if (mFileImportInteractor == null) {
            Log.e(LOG_TAG, "createUrlFile mFileImportInteractor is null");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Log.w(LOG_TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        JsonResponse pending = mFileImportInteractor.createUrlFile(null, url, title, true, new Interactor.Callback<BinderFile>() {

            @Override
            public void onCompleted(BinderFile binderFiles) {
                Log.i(LOG_TAG, "createUrlFile onCompleted()");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }

        });

        handleCreateFileResponse(pending);
    }

    /**
     * Rejects a missing info or uri, then checks the size. Too large a file aborts, and a large
     * one shows an alert but the upload still goes ahead. Because the file is uploaded from a URI,
     * the attachment is made only once the file descriptor is ready, through mAttachmentMap.
     */
    public void createVideoFile(final ImageProcessor.VideoInfo info) {
        if (info == null || info.uri == null) {
            Log.e(LOG_TAG, "createVideo(), info is null");
            return;
        }

        long fileSize = info.getSize();
        if (UserCapUtil.checkFileSize(fileSize)) {
            return;
        }
        // The single size is wrapped in an array so the list-size check can be reused.
        long[] allFileSizes = {fileSize};
        if (MXFileUtil.isFileListSizeLarger(allFileSizes))
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }

        getNextFileName(null, info.getName(), new Interactor.Callback<String>() {

            @Override
            public void onCompleted(String s) {
                if (mFileImportInteractor == null) {
                    return;
                }
                // Callback2 adds onFileDescriptorCompleted, which is called with the upload's
                // request id.
                Interactor.Callback2<BinderFile> callback2 = new Interactor.Callback2<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile f) {
                        Log.i(LOG_TAG, "createVideoFile() onCompleted");
                        if (mView != null) {
                            mView.dismissLargerFileAlertDialog();
                        }
                    }

                    @Override
                    public void onFileDescriptorCompleted(String requestId) {
                        Log.d(LOG_TAG, "uploadResourceFile onFileDescriptorCompleted(), requestId={}", requestId);
                        // The stub was stored under this request id by
                        // handleCreateFileResponseForUriFile. It is removed once attached, so each
                        // pending upload makes at most one attachment.
                        BinderFile file = mAttachmentMap.get(requestId);
                        if (file != null) {
                            AbsFlowDetailsPresenter.this.createAttachments(Arrays.asList(file), null);
                            mAttachmentMap.remove(requestId);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "createVideoFile(), errorCode={}, message={}", errorCode, message);
                        if (mView != null) {
                            // Both the large-file alert and the error dialog are handled, so the
                            // alert does not stay on screen after a failure.
                            mView.dismissLargerFileAlertDialog();
                            ((FlowDetailsView) mView).showUploadFileErrorDialog(errorCode, message);
                        }
                    }
                };
                JsonResponse pending = null;
                if (info.uri != null) {
                    pending = mFileImportInteractor.uploadResourceFile(null, info.uri, s, true, null, callback2);
                    // Unlike handleCreateFileResponse, this stores the stub and does not attach it
                    // yet; the attachment happens in onFileDescriptorCompleted above.
                    handleCreateFileResponseForUriFile(pending);
                } else if (!TextUtils.isEmpty(info.path)) {
                    pending = mFileImportInteractor.uploadResourceFile(null, info.path, s, true, null, callback2);
                    handleCreateFileResponse(pending);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * The title is the base for the file name. The web note is attached from the completion
     * callback, not from a pending response.
     */
    public void createWebFile(final String url, final String title, final int thumbWidth, final int thumbHeight, final String imageUrl) {
        getNextFileName(null, title, new Interactor.Callback<String>() {

            @Override
            public void onCompleted(String s) {
                if (mFileImportInteractor == null) {
                    return;
                }
                mFileImportInteractor.createWebNote(null, url, s, thumbWidth, thumbHeight, imageUrl, true, null, -1, new Interactor.Callback<BinderFile>() {

                    @Override
                    public void onCompleted(BinderFile binderFiles) {
                        if (binderFiles != null) {
                            createAttachments(Arrays.asList(binderFiles), null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Log.e(LOG_TAG, "createWebFile onError(), errorCode={}, message={}", i, s);
            }
        });
    }

    /**
     * The page name is the base for the file name. The view is told about the whiteboard before
     * the file is attached, and it is told even when binderFile is null.
     */
    public void createWhiteboardFile(final int width, final int height, final String pageName) {
        getNextFileName(null, pageName, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String s) {
                if (mFileImportInteractor == null) {
                    return;
                }
                mFileImportInteractor.createWhiteboardFile(null,
                        width, height, s,
                        true,
                        new Interactor.Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderFile) {
                                if (mView != null) {
                                    mView.onWhiteboardCreatedSuccess(binderFile);
                                }

                                if (binderFile != null) {
                                    createAttachments(Arrays.asList(binderFile), null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(LOG_TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, message);
                            }
                        });
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * The progress indicator is hidden in both outcomes. The view then refreshes through
     * onFlowAttachmentsDeleted.
     */
    public void deleteFlowAttachment(FlowReference attachment) {
        showProgress();
        mFlowInteractor.deleteReference(attachment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
            }

            @Override
            public void onError(int i, String s) {
                Log.e(LOG_TAG, "deleteFlowAttachment errorCode = {}, message = {}", i, s);
                hideProgress();
            }
        });
    }

    public void deleteTextMessage(final BinderFeed feed) {
        BinderComment comment = BinderFeedUtil.getComment(feed);
        // A feed of type 102 that is a flow reply is removed as a comment through the feeds
        // interactor. Every other feed is deleted as a text message through the flow interactor.
        if (feed.getType() == 102 && feed.isFlowReply()) {
            if (mBinderFeedsInteractor != null) {
                mBinderFeedsInteractor.deleteComment(comment, new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(LOG_TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "deleteComment: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
        } else {
            if (mFlowInteractor != null) {
                mFlowInteractor.deleteTextMessage(comment, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "deleteTextMessage errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
        }
    }

    /**
     * Re-sends the current name and note together with the new flag, with null tags, so that only
     * the mark changes.
     */
    public void flagTodo(boolean isFlag) {
        Log.i(LOG_TAG, "flagTodo: isFlag={}", isFlag);
        if (mFlowInteractor != null) {
            mFlowInteractor.update(mBinderFlow.getName(), null, mBinderFlow.getNote(), isFlag, null);
        }
    }

    /**
     * The default reports the click as not handled. Subclasses can override this to take it.
     */
    public boolean handleAddButtonClick() {
        return false;
    }

    public BinderObject getBinderObject() {
        return mBinderObject;
    }

    /**
     * Acts only on a PENDING response. The new file id comes from the first entry of a "file_id"
     * list, read under "item_id", or otherwise from "file_id" as a plain string. For example,
     * {file_id:[{item_id:"f1"}]} gives "f1" and {file_id:"f2"} gives "f2". A stub file with that
     * id and this binder's object id is then attached at once.
     */
    protected void handleCreateFileResponse(JsonResponse response) {
        if (response == null) {
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.PENDING) {
            JsonResponseData data = response.getDatas();
            BinderFile file = null;
            if (data != null) {
                List<JsonResponseData> datas = data.datasWithKey("file_id");
                String itemId = null;
                if (datas != null && !datas.isEmpty()) {
                    JsonResponseData item = datas.get(0);
                    if (item != null) {
                        itemId = item.stringValueWithKey("item_id");
                    }
                } else
                    itemId = data.stringValueWithKey("file_id");

                Log.d(LOG_TAG, "handleCreateFileResponse(), id={}", itemId);
                // An empty or missing id means no stub is made and nothing is attached.
                if (!StringUtils.isEmpty(itemId)) {
                    file = new BinderFile();
                    file.setId(itemId);
                    file.setObjectId(mBinderObject.getObjectId());
                }
            }

            if (file != null) {
                createAttachments(Arrays.asList(file), null);
            }
        }
    }

    /**
     * Maps an upload request id to the stub file waiting for its file descriptor.
     * handleCreateFileResponseForUriFile fills it, onFileDescriptorCompleted in createVideoFile
     * drains it, and cleanup clears it.
     */
    protected Map<String, BinderFile> mAttachmentMap = new HashMap<>();

    /**
     * Reads the id in the same way as handleCreateFileResponse, but stores the stub under the
     * response's request id instead of attaching it. Uploads from a URI need the descriptor step
     * to finish first.
     */
    protected void handleCreateFileResponseForUriFile(JsonResponse response) {
        Log.d(LOG_TAG, "handleCreateFileResponseForUriFile() response={}", response);
        if (response == null) {
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.PENDING) {
            JsonResponseData data = response.getDatas();
            BinderFile file = null;
            if (data != null) {
                List<JsonResponseData> datas = data.datasWithKey("file_id");
                String itemId = null;
                if (datas != null && !datas.isEmpty()) {
                    JsonResponseData item = datas.get(0);
                    if (item != null) {
                        itemId = item.stringValueWithKey("item_id");
                    }
                } else
                    itemId = data.stringValueWithKey("file_id");

                Log.d(LOG_TAG, "handleCreateFileResponseForUriFile(), id={}", itemId);
                if (!StringUtils.isEmpty(itemId)) {
                    file = new BinderFile();
                    file.setId(itemId);
                    file.setObjectId(mBinderObject.getObjectId());
                }
            }

            String requestId = response.getRequestId();
            Log.d(LOG_TAG, "handleCreateFileResponseForUriFile(), requestId={}", requestId);
            if (file != null) {
                mAttachmentMap.put(requestId, file);
            }
        }
    }

    /**
     * True when the tags are not loaded yet, when the key is absent, or when its value is exactly
     * "1". For example, {"Show_Add_File":"0"} gives false and {} gives true. The three checks
     * below follow the same rule for their own keys.
     */
    public boolean hasAddFile() {
        return mOwnerCapTags == null || !mOwnerCapTags.containsKey("Show_Add_File") || mOwnerCapTags.get("Show_Add_File").equals("1");
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return mOwnerCapTags == null || !mOwnerCapTags.containsKey("Allow_CopyMove_AnotherBinder") || mOwnerCapTags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    public boolean hasShareOption() {
        return mOwnerCapTags == null || !mOwnerCapTags.containsKey("Show_Share") || mOwnerCapTags.get("Show_Share").equals("1");
    }

    public boolean hasTodo() {
        return mOwnerCapTags == null || !mOwnerCapTags.containsKey("Show_Todo") || mOwnerCapTags.get("Show_Todo").equals("1");
    }

    /**
     * Imports a folder entry from the given agent into this binder with a temporary agent
     * interactor for the current user. That interactor is cleaned up on success and on error, and
     * progress is hidden in both cases.
     */
    public void importAgentFiles(XeAgent agent, Entry fromFolder) {
        if (agent == null || fromFolder == null) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }

        final Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
        agentInteractor.init(user, null);

        // This check comes after the progress is shown, so a missing binder object returns with
        // the progress still visible.
        if (mBinderObject == null) {
            return;
        }

        // The target is the user binder's binder id, not mBinderObject's object id.
        agentInteractor.importEntryTo(agent, fromFolder, mBinderObject.getUserBinder().getBinderId(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // success
                Log.i(LOG_TAG, "import desktop files - import files successfully!");
                if (mView != null) {
                    mView.hideProgress();
                }
                if (agentInteractor != null) {
                    agentInteractor.cleanup();
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.e(LOG_TAG, "import desktop files failed and error code is " + i + ", error message is " + s);
                if (mView != null) {
                    mView.hideProgress();
                }
                if (mView != null) {
                    mView.showUploadFileErrorDialog(i, s);
                }
                if (agentInteractor != null) {
                    agentInteractor.cleanup();
                }
            }
        });
    }

    /**
     * Invites one user by id. Progress is hidden on success and on error, and an error also shows
     * the invite error dialog.
     */
    public void inviteBackupUser(String userId) {
        InviteesVO inviteesVO = new InviteesVO();
        inviteesVO.setUserIds(Collections.singletonList(userId));
        if (mView != null) mView.showProgress();
        mBinderInteractor.inviteMembers(inviteesVO, 200, null, false, false, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (mView != null) mView.hideProgress();
            }

            @Override
            public void onError(int i, String s) {
                if (mView != null) {
                    mView.showInviteErrorDlg();
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Checks the user's binder membership first, then falls back to team membership. Either a
     * delegate or an owner role in either one counts. With no binder object the result is false.
     */
    public boolean isDelegateOrOwner() {
        if (mBinderObject != null) {
            if (mBinderObject.getMyselfInBinder() != null
                    && (mBinderObject.getMyselfInBinder().isDelegate() || mBinderObject.getMyselfInBinder().isOwner())) {
                return true;
            }
            return mBinderObject.getMyselfInTeam() != null
                    && (mBinderObject.getMyselfInTeam().isDelegate() || mBinderObject.getMyselfInTeam().isOwner());
        }
        return false;
    }

    /**
     * Check if the flow is Public conversation in organization.
     *
     * @return return true, if it's a public conversation in organization.
     */
    public boolean isPublicConversation() {
        // Reads the user binder without a null check once mBinderObject exists.
        return mBinderObject != null && mBinderObject.getUserBinder().isOrgPublicBinder();
    }

    /**
     * Factory used by initialize; a subclass can override it to supply another binder interactor.
     */
    protected BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Turns the flow into a to-do with the given description and tags, without a callback.
     */
    public void makeTodo(String description, List<String> tags) {
        if (mFlowInteractor != null) {
            mFlowInteractor.makeTodo(true, description, tags, null);
        }
    }

    /**
     * New activity counts as read right away, but only while a view is attached.
     * clearUnreadMessages still checks mIsFront.
     */
    @Override
    public void onActivitiesCreated(List<BinderFeed> binderFeeds) {
        Log.i(LOG_TAG, "onActivitiesCreated");
        if (mView != null) {
            mView.notifyItemsAdded(binderFeeds);
            clearUnreadMessages();
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> binderFeeds) {
        Log.i(LOG_TAG, "onActivitiesDeleted");
        if (mView != null) {
            mView.notifyItemsDeleted(binderFeeds);
        }

        // Feed type 606 among the deleted feeds triggers one flow-update event and one base-object
        // refresh, however many such feeds the list holds, because of the break.
        for (BinderFeed item : binderFeeds) {
            if (item.getType() == 606) {
                postFlowUpdateEvent();
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> binderFeeds) {
        Log.i(LOG_TAG, "onActivitiesUpdated");
        if (mView != null) {
            mView.notifyItemsUpdated(binderFeeds);
            clearUnreadMessages();
        }
    }

    @Override
    public void onBinderDeleted() {
        if (mView != null) {
            mView.showBinderDeletedAlert();
        }
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> binderFeeds) {
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> binderFeedses) {
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> binderFeedses) {
    }

    /**
     * After the view is told, an ActionEvent carrying the deleted flow with code 193 is posted on
     * the default EventBus.
     */
    @Override
    public void onBinderFlowDeleted() {
        if (mView != null) {
            mView.notifyBaseObjectDelete();
        }

        ActionEvent event = new ActionEvent(mBinderFlow, 193);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onBinderFlowUpdated() {
        Log.i(LOG_TAG, "onBinderFlowUpdated");
        if (mView != null) {
            mView.updateHeaderView();
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onBinderLoadError(int i, String s) {

    }

    @Override
    public void onBinderLoadFailed(int i, String s) {

    }

    /**
     * Starts the member subscription, the mention list and the bots, then builds mBinderFlow. With
     * a known mData the flow interactor starts at once. With a BinderTransaction base object the
     * flow is first found through that transaction. Otherwise the progress is simply hidden.
     */
    @Override
    public void onBinderLoadSuccess(boolean b) {
        if (mBinderInteractor != null) {
            mBinderInteractor.subscribeMembers(null);
            reloadMentionList();
            mBinderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> bots) {
                    if (mView != null) {
                        mView.reloadBots(bots);
                    }
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }

        // A new flow object is made on every load success, so a reload starts the flow interactor
        // on a fresh object.
        mBinderFlow = new BinderFlow();
        if (mData != null) {
            mBinderFlow.setId(mData.getId());
            mBinderFlow.setObjectId(mData.getBinderId());
            initFlowInteractor();
        } else if (mBaseObject instanceof BinderTransaction) {
            mBinderInteractor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {

                @Override
                public void onCompleted(List<BinderTransaction> binderTransactions) {
                    BinderTransaction bst = null;
                    // The matching transaction is found by id with a linear search. With no match
                    // the progress is hidden and no flow is loaded.
                    for (BinderTransaction item : binderTransactions) {
                        if (TextUtils.equals(item.getId(), mBaseObject.getId())) {
                            bst = item;
                            break;
                        }
                    }
                    if (bst != null) {
                        mBinderInteractor.fetchFlow(bst, new Interactor.Callback<BinderFlow>() {

                            @Override
                            public void onCompleted(BinderFlow data) {
                                // mData is set before initFlowInteractor, which returns at once
                                // while mData is null.
                                mData = data;
                                mBinderFlow.setId(mData.getId());
                                mBinderFlow.setObjectId(mData.getBinderId());
                                initFlowInteractor();
                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
                    } else {
                        hideProgress();
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        } else {
            hideProgress();
        }
    }

    /**
     * The view is updated first, and the mention list is then fetched again in full.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> binderMembers) {
        if (mView != null) {
            mView.onBinderMemberCreated(binderMembers);
        }
        reloadMentionList();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
        reloadMentionList();
        // The view is closed as soon as any removed member is the current user.
        for (BinderMember member : binderMembers) {
            if (member.isMyself()) {
                // Myself has been removed from the flow
                if (mView != null) {
                    mView.onClose();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
        // Updated members can change the user's role, so write permission is checked again before
        // the mention list is reloaded.
        refreshRolePermissions();
        reloadMentionList();
    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void onBinderRSVPUpdated() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderTooManyFeeds() {

    }

    @Override
    public void onBinderUpdated() {

    }

    /**
     * Runs each time the binder reaches the up-to-date state. It clears unread state, fetches the
     * owner capabilities, and starts the flow interactor again while the last subscription has not
     * succeeded.
     */
    @Override
    public void onBinderUpToDate() {
        clearUnreadMessages();

        mBinderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {

            @Override
            public void onCompleted(Map<String, Object> ownerCap) {
                // Each key is applied only when present, so a fetch without it keeps the earlier
                // value. The values are cast to Boolean and to a String map as stored.
                if (ownerCap.containsKey("has_board_owner_delegate")) {
                    mOwnerHasDelegate = (Boolean) ownerCap.get("has_board_owner_delegate");
                }
                if (ownerCap.containsKey("tags")) {
                    mOwnerCapTags = (Map<String, String>) ownerCap.get("tags");
                }

                if (mView != null) {
                    mView.updateOwnerCapTags();
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });

        Log.i(LOG_TAG, "onBinderUpToDate: mIsFlowValid={}", mIsFlowValid);
        // initFlowInteractor cleans up any earlier interactor before it makes a new one, so
        // repeated retries do not pile up subscriptions.
        if (!mIsFlowValid) {
            initFlowInteractor();
        }
    }

    @Override
    public void onBinderUpToDateFailed(int i, String s) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long l) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsCreated(List<BinderChecklist> binderChecklists) {
        // Subscribing again lets a newly created first checklist have its tasks subscribed too.
        subscribeChecklists();

        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> binderChecklists) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> binderChecklists) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> flowAttachments) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> flowAttachments) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> flowAttachments) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(LOG_TAG, "onFlowTodoUpdated");
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    public boolean ownerHasDelegate() {
        return mOwnerHasDelegate;
    }

    /**
     * The name argument is not read. Only a non-null file is logged, with the "PDF" label.
     */
    protected void postFileScanActivityLog(String name, final BinderFile file) {
        if (file == null)
            return;
        PostActivityUtil.postFileScannedActivityLog(file, "PDF");
    }

    /**
     * Posts an ActionEvent with code 197 and no payload.
     */
    private void postFlowUpdateEvent() {
        ActionEvent event = new ActionEvent(197);
        EventBus.getDefault().post(event);
    }

    public void resetAudioFeed() {
        mAudioFeed = null;
    }

    /**
     * Posts an ActionEvent with code 194 so other listeners can react to closing.
     */
    public void sendCloseEvent() {
        ActionEvent event = new ActionEvent(194);
        EventBus.getDefault().post(event);
    }

    /**
     * Runs the text through every BBCode filter entry using replaceAll, so each key works as a
     * regular expression and each value as a replacement pattern. When filtering changed the text,
     * the original is sent as well. For example, unchanged text sends null as that second
     * argument. Ping alerts are checked straight after the send is issued, without waiting for the
     * result.
     */
    public void sendTextMessage(String message, List<String> memberIds) {
        if (mBinderFeedsInteractor != null) {
            String realMessage = message;
            Set<java.util.Map.Entry<String, String>> entries = BBCodeMaps.getFilterMap().entrySet();
            for (Map.Entry<String, String> item : entries) {
                realMessage = realMessage.replaceAll(item.getKey().toString(), item.getValue().toString());
            }

            boolean noNeedSubMsg = realMessage.equals(message);

            mBinderFeedsInteractor.sendTextMessage(realMessage, noNeedSubMsg? null : message, memberIds, null, mBaseObject, new Interactor.Callback<BinderFeed>() {
                @Override
                public void onCompleted(BinderFeed binderFeed) {
                    Log.i(LOG_TAG, "sendTextMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
            if (mView != null) {
                mView.checkShowPingUserAlerts(memberIds, mMentionList);
            }
        }
    }

    /**
     * Sends the audio feed made by createAudioFeed. The feed is cleared right after the send is
     * issued, and again on error, so each recorded feed is used only once.
     */
    public void sendVoiceMessage(String info, long duration, String parentId) {
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.sendVoiceMessage(mAudioFeed, info, duration, parentId, mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int i, String s) {
                    resetAudioFeed();
                }
            });
            if (mView != null) {
                mView.checkShowPingUserAlerts(null, mMentionList);
            }
        }
        resetAudioFeed();
    }

    public void setBaseObject(K object) {
        mBaseObject = object;
    }

    public void setBinderId(String binderId) {
        mBinderId = binderId;
    }

    public void setBookmark(boolean isBookmark) {
        if (mFlowInteractor != null) {
            mFlowInteractor.setBookmarked(isBookmark, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(LOG_TAG, "setBookmark errorCode = {}, message = {}", i, s);
                }
            });
        }
    }

    public void setDueDate(long millis) {
        // The progress indicator is shown even when there is no flow interactor to hide it again.
        showProgress();
        if (mFlowInteractor != null) {
            mFlowInteractor.setDueDate(millis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(LOG_TAG, "setDueDate errorCode = {}, message = {}", i, s);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Coming to the front clears unread state at once; going to the back only changes the flag.
     */
    public void setFront(boolean isFront) {
        mIsFront = isFront;

        if (isFront) {
            clearUnreadMessages();
        }
    }

    public void setRemindMe(long millis) {
        Log.i(LOG_TAG, "setRemindMe: timeInMillis={}", millis);
        if (mFlowInteractor != null) {
            mFlowInteractor.setReminderMe(millis, null);
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
    }

    /**
     * Filters the text the same way as sendTextMessage, but passes an empty string instead of null
     * when nothing changed. It hands the preview JSON to UrlPreviewCallback, which may fetch
     * missing preview details after the update succeeds.
     */
    public void updateCommentOffline(BinderFeed feed, String message, String previewJson, List<String> userIds) {
        if (mBinderFeedsInteractor != null) {
            String realMessage = message;
            Set<java.util.Map.Entry<String, String>> entries = BBCodeMaps.getFilterMap().entrySet();
            for (Map.Entry<String, String> item : entries) {
                realMessage = realMessage.replaceAll(item.getKey().toString(), item.getValue().toString());
            }

            boolean noNeedSubMsg = realMessage.equals(message);
            mBinderFeedsInteractor.updateTextMessage(feed, realMessage, noNeedSubMsg ? "" : message, userIds, true, previewJson, new UrlPreviewCallback(this, previewJson, feed));
        }
    }

    /**
     * Edits an existing comment through the flow interactor, with the same filtering as
     * sendTextMessage and null as the second text when nothing changed.
     */
    public void updateTextMessage(BinderComment feed, String message, List<String> userIds) {
        if (mFlowInteractor != null) {
            String realMessage = message;
            Set<java.util.Map.Entry<String, String>> entries = BBCodeMaps.getFilterMap().entrySet();
            for (Map.Entry<String, String> item : entries) {
                realMessage = realMessage.replaceAll(item.getKey().toString(), item.getValue().toString());
            }

            boolean noNeedSubMsg = realMessage.equals(message);
            mFlowInteractor.updateTextMessage(feed, realMessage, noNeedSubMsg ? null : message, userIds, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Replaces only the note; the current name and marked state are sent back unchanged, and the
     * tags are null.
     */
    public void updateTodoDes(String des) {
        if (mFlowInteractor != null) {
            mFlowInteractor.update(mBinderFlow.getName(), null, des, mBinderFlow.isMarked(), null);
        }
    }

    /**
     * Replaces the name and tags and keeps the current note and marked state.
     */
    public void updateTodoName(String name, List<String> tags) {
        if (mFlowInteractor != null) {
            mFlowInteractor.update(name, tags, mBinderFlow.getNote(), mBinderFlow.isMarked(), null);
        }
    }

    /**
     * Empty paths are skipped, and a file without a name gets a random UUID as its name. A size
     * violation aborts the whole batch, and a large batch only shows an alert. The binder's root
     * file list is fetched once, and each file's name is made unique against that same list before
     * it is uploaded.
     */
    public void uploadFiles(final BinderFolder folder, List<String> path, final boolean isFileScan) {
        if (path == null || path.isEmpty()) {
            String tag = LOG_TAG;
            Log.e(tag, "uploadFile path is null");
            return;
        }

        final List<FileInfo> files = new ArrayList<>(path.size());
        for (String item : path) {
            if (!TextUtils.isEmpty(item)) {
                FileInfo file = FileInfo.fromPath(item);
                if (file != null && TextUtils.isEmpty(file.getName())) {
                    file.setName(UUID.randomUUID().toString());
                }
                if (file != null) {
                    files.add(file);
                }
            }
        }
        if (UserCapUtil.checkFilesSize(files)) {
            return;
        }
        // The alert is shown, but the upload still goes ahead.
        if (MXFileUtil.isFileListSizeLarger(files)) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        mFileFolderInteractor.subscribeSubFiles(null, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> serverFiles) {
                //check duplicated name
                for (final FileInfo item : files) {
                    String name = BinderFileUtil.getNextNameFromFiles(item.getName(), serverFiles);
                    AbsFlowDetailsPresenter.this.uploadResourceFile(folder, item, name, isFileScan);
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * Works the same way as uploadFiles, but reads file details from content URIs with
     * FileUriParser and skips null URIs. The list itself must not be null.
     */
    public void uploadFilesFromUri(final BinderFolder folder, List<Uri> uris, final boolean isFileScan) {
        final List<FileInfo> files = new ArrayList<>(uris.size());
        for (Uri item : uris) {
            if (item == null) {
                continue;
            }
            FileInfo file = FileUriParser.parseFileInfo(ApplicationDelegate.getContext(), item);
            if (file != null && TextUtils.isEmpty(file.getName())) {
                file.setName(UUID.randomUUID().toString());
            }
            if (file != null) {
                files.add(file);
            }
        }
        if (UserCapUtil.checkFilesSize(files)) {
            return;
        }
        if (MXFileUtil.isFileListSizeLarger(files)) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }
        mFileFolderInteractor.subscribeSubFiles(null, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> serverFiles) {
                //check duplicated name
                for (final FileInfo item : files) {
                    String name = BinderFileUtil.getNextNameFromFiles(item.getName(), serverFiles);
                    AbsFlowDetailsPresenter.this.uploadResourceFile(folder, item, name, isFileScan);
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * The last upload argument tells the interactor whether the source is a URI or a path. On
     * success the large-file alert is dismissed. For a scan, the first referenced file, when it is
     * a BinderFile, is logged as scanned.
     */
    public void uploadResourceFile(BinderFolder folder, final FileInfo info, String name, final boolean isFileScan) {
        if (mFlowInteractor != null) {
            mFlowInteractor.uploadResourceFile(folder, info.getUri(), name, info.getPath(), info.getUri() != null, new Interactor.Callback<BinderReference>() {
                @Override
                public void onCompleted(final BinderReference chatFile) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                    if (isFileScan) {
                        List<EntityBase> files = chatFile.getFiles();
                        if (files != null && !files.isEmpty()) {
                            EntityBase entityBase = files.get(0);
                            if (entityBase instanceof BinderFile) {
                                postFileScanActivityLog(info.getName(), (BinderFile) entityBase);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Fetches the files in the given folder, or in the root for null, and gives back a name that
     * does not clash with them. A failed fetch is reported as onCompleted with null, not as
     * onError, so callers go on with a null name.
     */
    private void getNextFileName(final BinderFolder binderFolder, final String name, final Interactor.Callback<String> callback) {
        mFileFolderInteractor.subscribeSubFiles(binderFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                String nextName = BinderFileUtil.getNextNameFromFiles(name, files);
                callback.onCompleted(nextName);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onCompleted(null);
            }
        });
    }

    /**
     * Returns one name for each original file, in the same order, each made unique against the
     * same server list. A failed fetch is reported as onCompleted with null.
     */
    private void getNextFileNames(final BinderFolder binderFolder, final List<BinderFile> origFiles, final Interactor.Callback<List<String>> callback) {
        mFileFolderInteractor.subscribeSubFiles(binderFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> serverFiles) {
                List<String> nextNames = new ArrayList<>(origFiles.size());
                for (BinderFile item : origFiles) {
                    String nextName = BinderFileUtil.getNextNameFromFiles(item.getName(), serverFiles);
                    nextNames.add(nextName);
                }
                callback.onCompleted(nextNames);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onCompleted(null);
            }
        });
    }

    /**
     * Reads write permission again and lets the view enable or disable its controls to match.
     */
    private void refreshRolePermissions() {
        boolean canWrite = BinderUtil.canWrite(mBinderObject);

        if (mView != null) {
            mView.updateViewsAfterRoleChange(canWrite);
        }
    }

    /**
     * Registers for events and creates the binder interactor even when data is null, because
     * onViewCreate needs it. With a flow, it also builds the binder object and the import, feed
     * and file-folder interactors for that flow's binder.
     */
    @Override
    public void initialize(BinderFlow data) {
        EventBus.getDefault().register(this);

        mBinderInteractor = makeBinderInteractor();
        if (data == null) {
            return;
        }

        mData = data;
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(mData.getBinderId());
        mFileImportInteractor = new FileImportInteractorImpl();
        mFileImportInteractor.init(mBinderObject);
        mBinderFeedsInteractor = new BinderFeedsInteractorImpl();
        mBinderFeedsInteractor.init(mBinderObject, this);
        mFileFolderInteractor = new BinderFileFolderInteractorImpl();
        mFileFolderInteractor.init(mBinderObject, null, null);
    }

    /**
     * Works out the binder id from mBinderId, then from mData, then from a BinderTodo base object.
     * For example, with no binder id set and no mData, a BinderTodo in binder "b2" loads "b2".
     * With no id from any source nothing loads. Otherwise a new binder object is made, the load
     * starts, and the import, feed and file-folder interactors are replaced.
     */
    @Override
    public void onViewCreate(T view) {
        super.onViewCreate(view);

        mView = view;

        String binderId = mBinderId;
        if (TextUtils.isEmpty(binderId)) {
            if (mData != null) {
                binderId = mData.getBinderId();
            }
        }

        if (TextUtils.isEmpty(binderId)) {
            if (mBaseObject != null) {
                if (mBaseObject instanceof BinderTodo) {
                    BinderTodo todo = (BinderTodo) mBaseObject;
                    binderId = todo.getBinderId();
                }
            }
        }
        if (!TextUtils.isEmpty(binderId)) {
            showProgress();

            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(binderId);
            // Registering the presenter as the binder callback routes the load result to
            // onBinderLoadSuccess and its related handlers.
            mBinderInteractor.init(this);
            mBinderInteractor.load(binderId, null);

            mFileImportInteractor = new FileImportInteractorImpl();
            mFileImportInteractor.init(mBinderObject);

            // A chat controller registered under this binder id and the key "ChatController" is
            // optional. When present, its content-filter listener is attached to file imports.
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
            if (mChatController != null) {
                mFileImportInteractor.setChatContentFilteredListener(mChatController.getChatContentFilteredListener());
            }

            mBinderFeedsInteractor = new BinderFeedsInteractorImpl();
            mBinderFeedsInteractor.init(mBinderObject, this);
            mFileFolderInteractor = new BinderFileFolderInteractorImpl();
            mFileFolderInteractor.init(mBinderObject, null, null);
        }
    }

    /**
     * Package-private factory that initFlowInteractor calls; it can be overridden to supply
     * another flow interactor.
     */
    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    /**
     * Needs mData, and replaces any earlier flow interactor. The presenter is passed four times to
     * cover the flow, activity, checklist and checklist-task callbacks. A successful subscribe
     * marks the flow valid, adopts its base object, loads the activity list and checklists, then
     * hides progress and reports the flow ready. Reference subscription starts at once, without
     * waiting.
     */
    private void initFlowInteractor() {
        if (mData == null) {
            return;
        }

        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }

        mFlowInteractor = createFlowInteractor();
        mFlowInteractor.init(mBinderFlow, this, this, this, this);
        mFlowInteractor.subscribe(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(LOG_TAG, "initFlowInteractor: success");
                mIsFlowValid = true;
                // From here on mBaseObject is the flow's own base object, replacing whatever
                // setBaseObject supplied.
                mBaseObject = (K) mBinderFlow.getBaseObject();
                mFlowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                    @Override
                    public void onCompleted(List<BinderFeed> binderFeeds) {
                        if (mView != null) {
                            mView.setListData(binderFeeds);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });

                subscribeChecklists();

                // Progress is hidden and readiness reported only while a view is attached.
                if (mView != null) {
                    hideProgress();
                    mView.onFlowDataReady(mBinderFlow);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, message);
                // Leaving the flag false makes the next onBinderUpToDate retry the subscription.
                mIsFlowValid = false;
            }
        });
        mFlowInteractor.subscribeReferences(null);
    }

    /**
     * Only the tasks of the first checklist are subscribed. The task list returned here is not
     * used, and errors are ignored.
     */
    private void subscribeChecklists() {
        if (mFlowInteractor != null) {
            mFlowInteractor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
                @Override
                public void onCompleted(final List<BinderChecklist> checklists) {
                    if (mFlowInteractor != null && checklists != null && !checklists.isEmpty()) {
                        mFlowInteractor.subscribeChecklistTasks(checklists.get(0), new Interactor.Callback<List<ChecklistTask>>() {
                            @Override
                            public void onCompleted(List<ChecklistTask> checklistTasks) {
                            }

                            @Override
                            public void onError(int errorCode, String message) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }
}
