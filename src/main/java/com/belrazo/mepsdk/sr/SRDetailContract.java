/*
 * Declares what an SR detail screen and its presenter offer each other: the view receives feeds,
 * status, attachments and upload or alert notices, while the presenter takes status changes,
 * comments, and file, image and video uploads into a binder folder.
 */
package com.belrazo.mepsdk.sr;

import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.util.List;

public interface SRDetailContract {
    /**
     * Besides feed and attachment updates, the view carries the same upload, content-filter and
     * large-file alert calls that an upload presenter drives.
     */
    interface View extends MvpView {
        void setFeeds(List<BinderFeed> feeds);

        void notifyFeedsUpdate(List<BinderFeed> feeds);

        void notifyFeedsDelete(List<BinderFeed> feeds);

        void notifyFeedsAdd(List<BinderFeed> feeds);

        void updateSRBinderStatus(int status);

        void setAttachments(List<BinderFile> attachments);

        void binderDeleted();

        void showUploadFileErrorDialog(int code, String message);

        void dismissLargerFileAlertDialog();

        void showContentSizeNotAllowed();

        void showContentTypeNotAllowed();

        void showLargerFileUploadAlert();

        void closeSuccess();
    }

    /**
     * Typed with UserBinder as its second MvpPresenter parameter, alongside this contract's View.
     */
    interface SRListPresenter extends MvpPresenter<View, UserBinder> {

        void updateSRBinderStatus(int status);

        void createComment(String comment);

        /**
         * Files arrive either as path strings here or as Uris through uploadFilesFromUri.
         */
        void uploadFiles(BinderFolder folder, List<String> paths);

        void uploadFilesFromUri(BinderFolder folder, List<Uri> uris);

        void createImageFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder folder);

        void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapFiles, BinderFolder folder);

        void createVideoFile(ImageProcessor.VideoInfo videoInfo, BinderFolder folder);

        void editBinderComment(BinderFeed feed, String comment);

        void deleteBinderComment(BinderFeed feed);
    }
}
