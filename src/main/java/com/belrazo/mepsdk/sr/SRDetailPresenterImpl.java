/*
 * Drives the detail screen of one binder: loads it, shows a type-filtered feed list and its
 * attachment list, and sends comments, edits, deletions, status changes and file uploads.
 * initialize builds the interactors around a BinderObject holding the binder id and must run
 * before onViewCreate, which starts the binder load; a successful load subscribes to feeds and
 * fetches feeds and attachments. Later feed and binder events arrive through the callbacks this
 * class implements and are passed on to the view, which may be null, so each view call is guarded.
 * Each upload first asks the folder for a file name that does not clash, then hands off to the
 * import interactor.
 */
package com.belrazo.mepsdk.sr;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as the presenter for the binder detail screen and registers itself as the feed callback,
 * the binder callback and the chat content filter listener, so all three interactor streams call
 * back into this one object.
 */
public class SRDetailPresenterImpl implements SRDetailContract.SRListPresenter,
        BinderFeedsInteractor.OnBinderFeedCallback, BinderInteractor.OnBinderCallback, OnChatContentFilteredListener {
    public static final String TAG = "SRDetailPresenterImpl";
    private BinderFeedsInteractor feedsInteractor;
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private FileImportInteractor fileImportInteractor;
    /**
     * Created in initialize with only the binder id set, and shared by the feeds, file-folder and
     * import interactors; its description and routing status are read later when the status
     * changes.
     */
    private BinderObject binderObject;
    private UserBinder binder;
    /**
     * Null before onViewCreate and after onViewDestroy; every async callback checks it before use,
     * because interactor callbacks can arrive after the screen is gone.
     */
    private SRDetailContract.View view;
    /**
     * Count of uploads still outstanding from the most recent uploadFiles or uploadFilesFromUri
     * batch; each finishing path in uploadFile lowers it by one, and the larger-file alert is
     * dismissed once it reaches zero or below. A new batch overwrites it with its own size rather
     * than adding to it.
     */
    private int pendingUploads = 0;

    @Override
    public void initialize(UserBinder binder) {
        // Must be called before onViewCreate and before any comment or upload method, since those
        // read the interactors built here.
        this.binder = binder;
        this.feedsInteractor = new BinderFeedsInteractorImpl();
        this.binderObject = new BinderObject();
        binderObject.setObjectId(this.binder.getBinderId());
        // Registers this presenter as the feed callback, so created, updated and deleted feed
        // events reach the onBinderFeeds methods below.
        this.feedsInteractor.init(binderObject, this);
        this.binderInteractor = new BinderInteractorImpl();
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, null);

        fileImportInteractor = new FileImportInteractorImpl();
        // Sets this presenter as the content filter listener, so imported content is passed to
        // onChatContentFiltered for the size and type checks.
        fileImportInteractor.setChatContentFilteredListener(this);
        fileImportInteractor.init(binderObject);
    }

    @Override
    public void onViewCreate(SRDetailContract.View view) {
        this.view = view;
        // The binder interactor gets its callback here rather than in initialize, so binder load
        // events only start once a view exists; a successful load then triggers
        // onBinderLoadSuccess.
        this.binderInteractor.init(this);
        this.binderInteractor.load(binder, null);
    }

    @Override
    public void onViewDestroy() {
        // Only the view reference is dropped; the interactors stay alive until cleanup, and their
        // callbacks keep running but skip the view calls.
        this.view = null;
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned up and then nulled, and the null checks throughout the class
        // turn later calls into no-ops; a second cleanup call does nothing because every field is
        // already null.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }

        if (fileImportInteractor != null) {
            fileImportInteractor.cleanup();
            fileImportInteractor = null;
        }

        if (fileFolderInteractor != null) {
          fileFolderInteractor.cleanup();
          fileFolderInteractor = null;
        }
    }

    /**
     * Fetches the feeds once and replaces the view's whole list with the filtered result; a null
     * result leaves the view unchanged, and errors are only logged.
     */
    private void loadFeeds() {
        if (feedsInteractor != null) {
            feedsInteractor.retrieveFeeds(0L, 1000, null, new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> binderFeeds) {
                    if (binderFeeds == null) return;
                    // The result is cast to List and filtered in place, so filterFeeds removes
                    // entries from the very collection the interactor returned.
                    List<BinderFeed> dataSource = filterFeeds((List<BinderFeed>) binderFeeds);
                    if (view != null) {
                        view.setFeeds(dataSource);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.d(TAG, "loadFeedsBy, error={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Requests the file list with a null folder and pushes it to the view; when the interactor is
     * gone or the request fails, the view receives null instead of a list.
     */
    private void loadAttachments() {
        if (fileFolderInteractor == null) {
            if (view != null) {
                view.setAttachments(null);
            }
            return;
        }
        fileFolderInteractor.subscribeSubFiles(null, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> list) {
              if (view != null) {
                view.setAttachments(list);
              }
            }

            @Override
            public void onError(int errorCode, String s) {
                if (view != null) {
                    view.setAttachments(null);
                }
            }
        });
    }

    @Override
    public void updateSRBinderStatus(int type) {
        if (binderInteractor != null) {
            // Sends the new status together with the binder's display title and the description
            // held by binderObject; only type 40 gets a view callback on success, and failures are
            // ignored.
            binderInteractor.updateACDRequest(type, BinderUtil.getDisplayTitle(binder),
                    binderObject.getDescription(), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            // 40: the request was closed
                            if (type == 40 && view != null) {
                                view.closeSuccess();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
        }
    }

    // Keeps only the feed types shown in the detail view
    private List<BinderFeed> filterFeeds(List<BinderFeed> data) {
        // Removes, through the iterator, every feed whose type is not 200, 102, 250 or 104, and
        // returns the same list the caller passed; for example, types [200, 300, 104] become [200,
        // 104]. The caller's list must therefore support removal.
        Iterator<BinderFeed> it = data.iterator();
        while (it.hasNext()) {
            BinderFeed feed = it.next();
            if (feed.getType() != 200
                    && feed.getType() != 102
                    && feed.getType() != 250
                    && feed.getType() != 104) {
                it.remove();
            }
        }
        return data;
    }

    @Override
    public void onBinderLoadSuccess(boolean isUpdate) {
        // Runs after each successful load: it subscribes to all feeds, then fetches the current
        // feeds and attachments. Nothing happens once cleanup has nulled the feeds interactor.
        if (feedsInteractor != null) {
            feedsInteractor.subscribeAllFeeds(null);
            loadFeeds();
            loadAttachments();
        }
    }

    @Override
    public void onBinderUpToDate() {
        // Being up to date counts as having read the binder, so it is marked read and its
        // notification is cleared.
        markBinderRead();
    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMessage) {

    }

    @Override
    public void onBinderDeleted() {
        // Lets the view react to the binder's removal; the presenter itself keeps its interactors
        // until cleanup.
        if (view != null) {
            view.binderDeleted();
        }
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMessage) { }

    @Override
    public void onBinderLoadError(int errCode, String errMessage) { }

    @Override
    public void onBinderUpdated() { }

    @Override
    public void onBinderThumbnailUpdated() { }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) { }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        // New feeds mark the binder read before they are shown.
        markBinderRead();

        // Incoming feeds go through the same type filter as the initial load, so the view only
        // gets added feeds of the listed kinds; the attachment list is then reloaded in full.
        List<BinderFeed> dataSource = filterFeeds(feeds);
        if (view != null) {
            view.notifyFeedsAdd(dataSource);
        }
        loadAttachments();
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        // Deleted feeds are passed on unfiltered, and the attachment list is reloaded after them
        // as well.
        if (view != null) {
            view.notifyFeedsDelete(feeds);
        }
        loadAttachments();
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        // Updates also mark the binder read, but unlike created feeds they are neither filtered
        // nor followed by an attachment reload.
        markBinderRead();
        if (view != null) {
            view.notifyFeedsUpdate(feeds);
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long timestamp) { }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) { }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) { }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) { }

    @Override
    public void onBinderRSVPUpdated() { }

    @Override
    public void onBinderRoutingStatusUpdated() {
        if (view != null) {
            // Reads the routing status from the shared binderObject and narrows it with a cast to
            // int for the view.
            view.updateSRBinderStatus((int)binderObject.getRoutingStatus());
        }
    }

    @Override
    public void onBinderTooManyFeeds() { }

  /**
   * Marks the binder read and cancels any notification posted under this binder's id; both steps
   * are skipped when initialize received no binder.
   */
  private void markBinderRead() {
    if (binder != null) {
      binder.markAsRead(null);
    }
    if (binder != null) {
      MEPNotificationHelper.getInstance().cancel(binder.getBinderId());
    }
  }

    @Override
    public void createComment(String text) {
        if (feedsInteractor != null) {
            // need to convert plaintext to bbcode for message
            Set<Map.Entry<String, String>> set = BBCodeMaps.getFilterMap().entrySet();
            // Each filter-map entry is applied in turn with replaceAll, so keys act as regular
            // expressions and values as replacement strings in which $ and backslash are special.
            // Each step works on the output of the previous one, in the map's iteration order.
            String bbcode = text;
            for (Map.Entry<String, String> entry : set) {
                bbcode = bbcode.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            // The original text is sent alongside only when the conversion changed something; for
            // example, "hello" with no matching key stays equal, so plainText is null and only the
            // bbcode body is sent.
            String plainText = bbcode.equals(text) ? null : text;

            // Success is ignored and failures are only logged, so the view gets no direct result
            // from this call.
            feedsInteractor.sendTextMessage(bbcode, plainText, null, null, new Interactor.Callback<BinderFeed>() {
                @Override
                public void onCompleted(BinderFeed feed) { }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void editBinderComment(BinderFeed feed, String text) {
        if (feedsInteractor != null) {
            // need to convert plaintext to bbcode for message
            Set<Map.Entry<String, String>> set = BBCodeMaps.getFilterMap().entrySet();
            // Same bbcode conversion as in createComment.
            String bbcode = text;
            for (Map.Entry<String, String> entry : set) {
                bbcode = bbcode.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            // Differs from createComment: unchanged text yields an empty string, not null, as the
            // plain-text argument.
            String plainText = bbcode.equals(text) ? "" : text;

            feedsInteractor.updateTextMessage(feed, bbcode, plainText, null, false, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) { }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void deleteBinderComment(BinderFeed binderFeed) {
        // A null feed returns at once; otherwise the delete is sent with false as its flag, and
        // only failures are logged.
        if (binderFeed == null) return;
        if (feedsInteractor != null) {
            feedsInteractor.deleteFeed(binderFeed, false, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) { }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteFeed errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> model, BinderFolder binderFolder) {
        // A null list is logged and ignored. Each image is then handed to createImageFile on its
        // own, so one image's failure does not stop the rest, and these uploads do not touch
        // pendingUploads.
        if (model == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (model.size() > 0) {
            for (ImageProcessor.BitmapInfo info : model) {
                createImageFile(info, binderFolder);
            }
        }
    }

    @Override
    public void uploadFilesFromUri(BinderFolder binderFolder, List<Uri> fileUris) {
        // parse file info from uri
        List<FileInfo> fileInfoList = new ArrayList<>(fileUris.size());
        // Null URIs are skipped, as are URIs the parser cannot turn into a FileInfo; a file with
        // no name gets a random UUID string, so it still has a base name for getNextFileName.
        for (Uri uri : fileUris) {
            if (uri == null) {
                continue;
            }
            FileInfo info = FileUriParser.parseFileInfo(ApplicationDelegate.getContext(), uri);
            if (info != null && TextUtils.isEmpty(info.getName())) {
                // Add a random name to file info if name is not available.
                info.setName(UUID.randomUUID().toString());
            }
            if (info != null) {
                fileInfoList.add(info);
            }
        }
        // A true result from the size check ends the whole batch before any upload starts or the
        // counter is set.
        if (UserCapUtil.checkFilesSize(fileInfoList)) {
            return;
        }

        // The larger-file alert is only shown, not a reason to stop; the uploads below still go
        // ahead, and the alert is dismissed when pendingUploads falls to zero.
        if (MXFileUtil.isFileListSizeLarger(fileInfoList)) {
            if (view != null) {
                view.showLargerFileUploadAlert();
            }
        }
        // The counter is set before any upload begins, so callbacks count down from the full
        // batch; for three files it starts at 3, and the third finished callback brings it to 0
        // and dismisses the alert.
        pendingUploads = fileInfoList.size();
        for (FileInfo info : fileInfoList) {
            uploadFile(binderFolder, info, null);
        }
    }

    @Override
    public void uploadFiles(BinderFolder binderFolder, List<String> filePaths) {
        // parse file info from path
        List<FileInfo> fileInfoList = new ArrayList<>(filePaths.size());
        // Mirrors uploadFilesFromUri, but each FileInfo is built from a path, and empty paths are
        // skipped.
        for (String path : filePaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            FileInfo info = FileInfo.fromPath(path);
            if (info != null && TextUtils.isEmpty(info.getName())) {
                // Add a random name to file info if name is not available.
                info.setName(UUID.randomUUID().toString());
            }
            if (info != null) {
                fileInfoList.add(info);
            }
        }
        if (UserCapUtil.checkFilesSize(fileInfoList)) {
            return;
        }
        if (MXFileUtil.isFileListSizeLarger(fileInfoList)) {
            if (view != null) {
                view.showLargerFileUploadAlert();
            }
        }
        pendingUploads = fileInfoList.size();
        for (FileInfo info : fileInfoList) {
            uploadFile(binderFolder, info, null);
        }
    }

    /**
     * Resolves a free name in the target folder, then uploads by URI when the FileInfo has one,
     * else by path. The callback argument is optional and receives the upload's outcome after the
     * counter and dialogs have been handled.
     */
    private void uploadFile(BinderFolder binderFolder, FileInfo info, Interactor.Callback<BinderFile> callback) {
        getNextFileName(binderFolder, info.getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String fileName) {
                // Every end of an upload, success or error, decrements pendingUploads and
                // dismisses the larger-file alert at zero or below; errors also show the error
                // dialog.
                Interactor.Callback cb = new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        pendingUploads--;
                        if ((pendingUploads <= 0) && (view != null)) {
                            view.dismissLargerFileAlertDialog();
                        }
                        if (callback != null) {
                            callback.onCompleted(binderFile);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        pendingUploads--;
                        if ((pendingUploads <= 0) && (view != null)) {
                            view.dismissLargerFileAlertDialog();
                        }
                        if (view != null) {
                            view.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                };
                // No usable name, or a cleaned-up import interactor, ends this file quietly; it
                // still counts as finished, so the alert can close.
                if (TextUtils.isEmpty(fileName) || fileImportInteractor == null) {
                    pendingUploads--;
                    if ((pendingUploads <= 0) && (view != null)) {
                        view.dismissLargerFileAlertDialog();
                    }
                    return;
                }
                if (info.getUri() != null) {
                    fileImportInteractor.uploadResourceFile(binderFolder, info.getUri(), fileName, false, null, cb);
                } else if (!TextUtils.isEmpty(info.getPath())) {
                    fileImportInteractor.uploadResourceFile(binderFolder, info.getPath(), fileName, false, null, cb);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                pendingUploads--;
                if ((pendingUploads <= 0) && (view != null)) {
                    view.dismissLargerFileAlertDialog();
                }
                if (view != null) {
                    view.showUploadFileErrorDialog(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void createImageFile(ImageProcessor.BitmapInfo info, BinderFolder binderFolder) {
        // A true size check stops the image before any name lookup.
        if (UserCapUtil.checkFileSize(info.path)) {
            return;
        }
        // The base name is the last path segment of info.path; for example, "/x/y/photo.jpg" gives
        // "photo.jpg".
        final String fileName = chooseFileName(info.path, null);
        getNextFileName(binderFolder, fileName, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String nextName) {
                // An empty name means the folder lookup failed or the interactor is gone, so the
                // image is dropped without an error dialog.
                if (TextUtils.isEmpty(nextName)) return;
                if (fileImportInteractor == null) {
                    return;
                }

                // A GIF original turns the flag on in the caller's info object, which makes the
                // original path be passed below; otherwise that argument is null unless the caller
                // already set useOriginalSize.
                if (!TextUtils.isEmpty(info.originalPath) && AndroidUtils.isGif(info.originalPath))
                    info.useOriginalSize = true;
                fileImportInteractor.createImageFile(binderFolder, info.path, nextName, info.outWidth, info.outHeight, info.thumbnailPath, info.useOriginalSize ? info.originalPath : null, false, null, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) { }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                        if (view != null) {
                            view.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.showUploadFileErrorDialog(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo info, BinderFolder binderFolder) {
        // Only a VideoInfo with a URI is accepted; its size then goes through the same per-file
        // cap and larger-file alert as other uploads, but no counter is used, so each finished
        // video dismisses the alert directly.
        if ((info == null) || (info.uri == null)) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }
        if (UserCapUtil.checkFileSize(info.getSize())) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }
        if (MXFileUtil.isFileListSizeLarger(new long[]{info.getSize()})) {
            if (view != null) view.showLargerFileUploadAlert();
        }

        getNextFileName(binderFolder, info.getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String nextName) {
                if (TextUtils.isEmpty(nextName)) return;
                if (fileImportInteractor == null) {
                    return;
                }
                Interactor.Callback callback = new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (view != null) {
                            view.dismissLargerFileAlertDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);
                        if (view != null) {
                            view.dismissLargerFileAlertDialog();
                            view.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                    }
                };
                if (info.uri != null) {
                    fileImportInteractor.uploadResourceFile(binderFolder, info.uri, nextName, false, null, callback);
                } else if (!TextUtils.isEmpty(info.path)) {
                    fileImportInteractor.uploadResourceFile(binderFolder, info.path, nextName, false, null, callback);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.dismissLargerFileAlertDialog();
                    view.showUploadFileErrorDialog(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Looks up the folder's current files and asks BinderFileUtil for a name that does not clash
     * with them. It never reports an error to the caller: a missing interactor and a failed lookup
     * both complete with null, which is why every caller checks for an empty name.
     */
    private void getNextFileName(final BinderFolder binderFolder, final String name,
                                 final Interactor.Callback<String> callback) {
        if (fileFolderInteractor == null) {
            callback.onCompleted(null);
            return;
        }
        fileFolderInteractor.subscribeSubFiles(binderFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> binderFiles) {
                String nextFileName = BinderFileUtil.getNextNameFromFiles(name, binderFiles);
                callback.onCompleted(nextFileName);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
                callback.onCompleted(null);
            }
        });
    }

    /**
     * Returns defaultValue when it is non-empty. Otherwise it returns the text after the last
     * File.separator, the whole path when it has no separator, or an empty string for a null or
     * empty path; for example, ("/a/b/c.png", null) gives "c.png".
     */
    private static String chooseFileName(String path, String defaultValue) {
        if (!TextUtils.isEmpty(defaultValue)) {
            return defaultValue;
        }

        String name = path;
        if (!TextUtils.isEmpty(path)) {
            final int pos = path.lastIndexOf(File.separator);
            if (pos >= 0) {
                name = path.substring(pos + 1);
            }
        } else {
            name = "";
        }

        return name;
    }

    @Override
    public void onChatContentFiltered(ChatContent content, ChatContentFilter filter) {
        // Size is checked before type, so content failing both is reported only as too large. Each
        // rejection passes false to the filter and shows one message, and only content passing
        // both checks gets handle(true); a null filter or view just skips those calls.
        if (!AndroidUtils.isContentSizeAccepted(content)) {
            if (filter != null) {
                filter.handle(false);
            }
            if (view != null) {
                view.showContentSizeNotAllowed();
            }
            return;
        }
        if (!AndroidUtils.isContentTypeAccepted(content)) {
            if (filter != null) {
                filter.handle(false);
            }
            if (view != null) {
                view.showContentTypeNotAllowed();
            }
            return;
        }
        if (filter != null) {
            filter.handle(true);
        }
    }
}
