package com.belrazo.meetsdk;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * {@link FilePresentingProvider} is used to present file to all participants of current meet and perform annotation on files
 * Each calling of {@link MxSession#joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener, ApiCallback)} will get a new instance of {@link FilePresentingProvider}
 */

public interface FilePresentingProvider {
    /**
     * Events for file presenting. Each joinFilePresenting call returns a new provider instance, so
     * onFilePresentingStopped passes the instance that stopped. showFileUploadingDeniedAlert fires
     * when the binder's policy forbids uploads. forceEndShare ends sharing for everyone, while
     * quitShare only leaves it for this user. Both require a non-null callback.
     */
    interface OnFilePresentingEventListener {
        /**
         * a callback when current file presenting is stopped
         */
        void onFilePresentingStopped(FilePresentingProvider filePresentingProvider);

        /**
         * A callback when uploading file is not allowed due to current binder's policy
         */
        void showFileUploadingDeniedAlert();
    }

    /**
     * get a Fragment which contains the file presenting view
     *
     * @return {@link Fragment}
     */
    Fragment createFilePresentingFragment();

    /**
     * Add file to current meet and reference it on all participants' devices for presenting
     *
     * @param path my app should pass an absolute path of the local file from the URI
     * @param callback
     */
    void addFile(@NonNull String path, ApiCallback<Void> callback);

    /**
     * A wrapper method which can be used when my app got a file's content URI, for example, my app got an image from the image selector
     *
     * @param fileUri a file content uri
     * @param callback
     */
    void addFile(@NonNull Uri fileUri, ApiCallback<Void> callback);

    /**
     * Add a whiteboard to current meet
     *
     * @param binderId whiteboard's binder id
     * @param pageId   whiteboard's id
     * @param callback
     */
    void addWhiteBoard(long binderId, long pageId, ApiCallback<Void> callback);

    /**
     * this method is used to stop current file sharing. It can be called by any session's participant.
     * Caller must be a participant and the file must be shared by one of the participants.
     *
     * @param callback
     */
    void forceEndShare(@NonNull ApiCallback<Void> callback);

    /**
     * this method is used to close current file sharing for myself. It can be called by both the file sharing starter and the participants who are in the session.
     * The caller can be a participant and the file must be shared by one of the participants.
     *
     * @param callback
     */
    void quitShare(@NonNull ApiCallback<Void> callback);

    /**
     * Obtain the annotation tool provider.
     *
     * @return annotation tool provider.
     */
    AnnotationToolProvider getToolProvider();

}
