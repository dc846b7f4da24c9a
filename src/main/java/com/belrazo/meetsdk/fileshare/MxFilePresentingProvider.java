/*
 * Declares what the meet session needs from a file presenting beyond the public
 * FilePresentingProvider: starting a share of each kind of content, ending it, tracking the
 * sharing fragment, and relaying page events to the meet UI. The session core registers a
 * lifecycle listener to learn when presenting stops, and the meet UI registers an internal event
 * listener. Each OnSharingViewEventListener event has a counterpart here that also names the
 * provider, so the UI can tell which presenting raised it. Every share call reports through an
 * ApiCallback.
 */
package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;

import java.util.List;
import java.util.Map;

/**
 * The session-internal side of file presenting: sharing each kind of content, ending the share,
 * and the events the meet UI shows (context menus, bubbles, image picking, page switches).
 */
public interface MxFilePresentingProvider extends FilePresentingProvider {

    /**
     * Tells the session core that the file presenting stopped.
     */
    interface OnLifecycleEventListener {
        void onFilePresentingStopped();
    }

    /**
     * Events of the presented page that the meet UI answers.
     */
    interface OnInternalFilePresentingEventListener {
        void onEditSignature(FilePresentingProvider provider);

        void onHideSelectContextMenu(FilePresentingProvider provider);

        void onShowSelectContextMenu(FilePresentingProvider provider, RectF rectF, ShapeDrawStyle drawStyle, boolean multiSelect);

        void onHideTextStyleSelectView(FilePresentingProvider provider);

        void onShowTextStyleSelectView(FilePresentingProvider provider);

        void onPickImage(FilePresentingProvider provider);

        void onCreateAudioBubble(FilePresentingProvider provider, Object audioTag);

        void onEditAudioBubble(FilePresentingProvider provider, Object audioTag);

        void onShowBubbleText(FilePresentingProvider provider, String text, float top, float left, Integer backgroundColor,
                              float cornerRadius, Integer padding, float fontSize, Typeface typeface);

        void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean show, RectF frameInView);

        /**
         * Unlike the other events, this one carries no provider argument.
         */
        void onSharingPageSwitched();
    }

    void init();

    /**
     * The file presenting's fragment tells its provider when its view is created and destroyed.
     */
    void onSharingFragmentCreated(SharingPageFragment fragment);

    void onSharingFragmentDestroyed(SharingPageFragment fragment);

    void setLifecycleListener(OnLifecycleEventListener listener);

    void setOnIFilePresentingEventListener(OnInternalFilePresentingEventListener listener);

    void setChatContentFilteredListener(OnChatContentFilteredListener listener);

    boolean isSharingStarted();

    ViewGroup getPresentingView();

    void onPresenterChanged();

    /**
     * Takes the same page id and whole-number point as
     * OnSharingViewEventListener.onLaserPointerMoved; notifyLaserPointerCleared likewise matches
     * onLaserPointerCleared.
     */
    void notifyLaserPointerMoved(String pageId, long px, long py);

    void notifyLaserPointerCleared(String pageId);

    /**
     * Ends the share for everyone.
     */
    void endShare(ApiCallback<Void> callback);

    /**
     * Deletes the file of the page being shared; the callback gets true on success.
     */
    void deleteCurrentPage(ApiCallback<Boolean> callback);

    /**
     * The share starts at the given page. Every share call here takes a callback typed Void, so
     * success carries no value, while deleteCurrentPage's callback carries a Boolean.
     */
    void startShareWithPage(BinderPage page, ApiCallback<Void> callback);

    void shareExistedFile(ApiCallback<Void> callback);

    void shareBinderFiles(String binderId, List<BinderFile> files, ApiCallback<Void> callback);

    void shareAgentFiles(XeAgent agent, Entry entry, ApiCallback<Void> callback);

    void shareUrlFile(String url, String fileName, ApiCallback<Void> callback);

    void shareVideoFile(String videoPath, String name, ApiCallback<Void> callback);

    /**
     * Overload of the path-based shareVideoFile for content given as an Android Uri.
     */
    void shareVideoFile(Uri videoUri, String name, ApiCallback<Void> callback);

    void shareWebNote(String webUrl, String fileName, ApiCallback<Void> callback);

    /**
     * Width and height are passed as longs, like the laser pointer coordinates.
     */
    void shareWhiteBoard(long width, long height, String fileName, ApiCallback<Void> callback);

    /**
     * Longitude and latitude are longs as well; extra is a map of string pairs given with the
     * location.
     */
    void shareGeoLocation(String filePath, String fileName, long longitude, long latitude, String address,
                          Map<String, String> extra, ApiCallback<Void> callback);
}
