/*
 * Declares the operations for putting files into a binder folder. A local file can be uploaded by
 * path or by content Uri, and an upload can be cancelled. Typed files (image, PDF, audio, video,
 * clip, web note, URL link, whiteboard, location) are created from an object id or URL already
 * known to the caller. Each operation reports its result through a Callback, and several also
 * return a JsonResponse directly. init takes the BinderObject to work with, and a listener can be
 * set to receive chat content for filtering.
 */
package com.belrazo.binder.model.interactor;

import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;

import java.util.Map;

public interface FileImportInteractor extends Interactor {

    /**
     * Pairs a feed id with a file id and is the value handed to generateUploadFileFeed.
     */
    class UploadFileFeed {
        public String mFeedId;
        public String mFileId;
    }

    void cleanup();

    void init(BinderObject binderObject);

    /**
     * Takes the file by path. The overload below takes a Uri and is otherwise identical, both
     * taking the title, annotation flag and optional chat content.
     */
    JsonResponse uploadResourceFile(BinderFolder folder, String filePath, String title,
                                    boolean canAnnotate, ChatContent chatContent,
                                    Callback<BinderFile> callback);

    JsonResponse uploadResourceFile(BinderFolder folder, Uri fileUri, String title,
                                    boolean canAnnotate, ChatContent chatContent,
                                    Callback<BinderFile> callback);

    void cancelUploadingFile(BinderFile file, Callback<Void> callback);

    /**
     * itemEncInfo and password travel with the object id and URL, as they also do for PDF, audio,
     * video and clip files.
     */
    JsonResponse createImageFile(BinderFolder folder, String fileObjId, String url, long width,
                                 long height, String itemEncInfo, String password,
                                 boolean canAnnotate, ChatContent chatContent, Callback<BinderFile> callback);

    void createPdfFile(BinderFolder folder, String fileObjId, String url, long pageCount, long size,
                       String itemEncInfo, String password, boolean canAnnotate, Callback<BinderFile> callback);

    /**
     * Audio, video and clip files carry a duration and timestamp, while image, video, web note,
     * whiteboard and location files carry a width and height.
     */
    void createAudioFile(BinderFolder folder, String fileObjId, String url, long duration,
                         long size, String itemEncInfo, String password, long timestamp, boolean canAnnotate,
                         Callback<BinderFile> callback);

    /**
     * Takes both a Uri and an object id or URL. originalFormat is accepted only by this method.
     */
    JsonResponse createVideoFile(BinderFolder folder, Uri fileUri, String fileObjId, String url, long duration,
                                 long width, long height, String itemEncInfo, String password, long timestamp,
                                 boolean canAnnotate, boolean originalFormat, ChatContent chatContent,
                                 Callback<BinderFile> callback);

    void createClipFile(BinderFolder folder, String fileObjId, String url, long duration, long size,
                        String itemEncInfo, String password, long timestamp, boolean canAnnotate,
                        ChatContent chatContent, Callback<BinderFile> callback);

    void createWebNote(BinderFolder folder, String clipId, String url, int width, int height,
                       String title, boolean canAnnotate,
                       ChatContent chatContent, int device, Callback<BinderFile> callback);

    /**
     * URL links, whiteboards and PDF and audio files take no ChatContent; the remaining create and
     * upload methods do.
     */
    JsonResponse createUrlFile(final BinderFolder folder, final String title, final String url,
                              final boolean canAnnotate, final Callback<BinderFile> callback);

    void createWhiteboardFile(final BinderFolder folder, final int width, final int height,
                              final String title, final boolean canAnnotate,
                              final Callback<BinderFile> callback);

    JsonResponse createLocationFile(final BinderFolder folder, final String title, final String url,
                                    final long width, final long height, final String mapUrl, final Map<String, String> map,
                                    final boolean canAnnotate, final ChatContent chatContent, final Callback<BinderFile> callback);

    /**
     * Set the listener to filter chat content
     *
     * @param listener
     *          The listener to get the chat content
     */
    void setChatContentFilteredListener(final OnChatContentFilteredListener listener);

    void generateUploadFileFeed(UploadFileFeed feed);
}
