/*
 * Presenter for the quick link screen. It keeps the view only between onViewCreate and
 * onViewDestroy, and every async callback checks for null, so results that arrive after destroy
 * are dropped. Image creation takes one of two paths: it uses the binder id from initialize
 * directly, or it loads the given UserBinder first. Both paths end in a FileImportInteractor
 * upload guarded by a size and type filter. Pin changes go through a lazily created PinManager,
 * and chat opening is delegated to MEPClient.
 */
package com.belrazo.mepsdk.quicklink;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.core.PinManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class QuickLinkPresenterImpl implements QuickLinkContract.Presenter {
    /**
     * Null whenever no view is attached.
     */
    private QuickLinkContract.View view;
    /**
     * Set by initialize. When non-empty, image creation skips loading a binder and showSentSuccess
     * receives null.
     */
    private String binderId;
    /**
     * Created on the first updatePinStatus call with that call's pageId, then reused for every
     * later call.
     */
    private PinManager pinManager;

    /**
     * Each request cleans up its own interactor in its callbacks, so nothing is released here.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void createImageFile(
            UserBinder binder,
            BinderFolder folder,
            String name,
            String description,
            long nWidth,
            long nHeight,
            String userText,
            String image) {

        if (view != null) {
            view.showProgress();
        }

        // A binder id from initialize takes priority over the binder argument. With neither, only
        // a log line is written.
        if (!TextUtils.isEmpty(binderId)) {
            final BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
            createImageFileForObject(
                    binderObject, folder, name, description, nWidth, nHeight, userText, image);
        } else if (binder != null) {
            loadBinderThenCreateImageFile(
                    binder, folder, name, description, nWidth, nHeight, userText, image);
        } else {
            Log.i("QuickLink", "createImageFile: no binder object!");
        }
    }

    @Override
    public void initialize(String data) {
        binderId = data;
    }

    @Override
    public void onViewCreate(QuickLinkContract.View view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Uploads the image into binderObject. The content filter runs before the upload, and the
     * interactor is cleaned up once the upload completes or fails.
     */
    private void createImageFileForObject(
            final BinderObject binderObject,
            BinderFolder folder,
            String name,
            String description,
            long nWidth,
            long nHeight,
            String userText,
            String image) {
        // A fresh interactor is used for every call, so concurrent uploads do not share state.
        final FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        fileImportInteractor.setChatContentFilteredListener(
                new OnChatContentFilteredListener() {
                    @Override
                    public void onChatContentFiltered(
                            ChatContent chatContent, ChatContentFilter callback) {
                        // Size is checked before type, so content that fails both shows only the
                        // size message. A rejection always answers handle(false) before returning,
                        // and handle(true) is reached only when both checks pass.
                        if (!AndroidUtils.isContentSizeAccepted(chatContent)) {
                            if (callback != null) {
                                callback.handle(false);
                            }
                            if (view != null) {
                                view.showContentSizeNotAllowed();
                            }
                            return;
                        }

                        if (!AndroidUtils.isContentTypeAccepted(chatContent)) {
                            if (callback != null) {
                                callback.handle(false);
                            }
                            if (view != null) {
                                view.showContentTypeNotAllowed();
                            }
                            return;
                        }

                        if (callback != null) {
                            callback.handle(true);
                        }
                    }
                });
        fileImportInteractor.createImageFile(
                folder,
                name,
                description,
                nWidth,
                nHeight,
                userText,
                image,
                false,
                null,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (view != null) {
                            // On the load-first path binderId is empty, so the view gets the
                            // loaded binder. With an id from initialize it gets null.
                            view.showSentSuccess(
                                    TextUtils.isEmpty(binderId) ? binderObject : null);
                            view.hideProgress();
                        }
                        // Cleanup happens on success and on error, once the upload is finished.
                        if (fileImportInteractor != null) {
                            fileImportInteractor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e("QuickLink", "createImageFile errorCode = {}, message = {}", i, s);
                        if (view != null) {
                            view.hideProgress();
                        }
                        if (fileImportInteractor != null) {
                            fileImportInteractor.cleanup();
                        }
                    }
                });
    }

    /**
     * Loads the binder named by the UserBinder, then continues to createImageFileForObject with
     * the same arguments. Any of the three failure callbacks only hides the progress, and the
     * success flag of onBinderLoadSuccess is not checked.
     */
    private void loadBinderThenCreateImageFile(
            UserBinder binder,
            BinderFolder folder,
            String name,
            String description,
            long nWidth,
            long nHeight,
            String userText,
            String image) {
        final BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        BinderInteractor binderInteractor = new BinderInteractorImpl(binderObject);
        binderInteractor.init(
                new BinderInteractor.EmptyOnBinderCallback() {
                    @Override
                    public void onBinderLoadError(int code, String msg) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onBinderLoadFailed(int code, String msg) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onBinderUpToDateFailed(int i, String s) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onBinderLoadSuccess(boolean success) {
                        createImageFileForObject(
                                binderObject, folder, name, description, nWidth, nHeight, userText, image);
                    }
                });
        // init must come first so the callbacks are registered before loading starts.
        binderInteractor.load(binder, null);
    }

    @Override
    public void openChat(String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            // An empty or null chatId does nothing. Both outcomes of the open are ignored by the
            // empty callbacks.
            MEPClient.openChat(
                    chatId,
                    0L,
                    new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {}

                        @Override
                        public void onError(int i, String s) {}
                    });
        }
    }

    /**
     * The binderId parameter shadows the field of the same name; only the parameter is used here.
     */
    @Override
    public void updatePinStatus(
            String binderId, String folderId, boolean isAdd, String pageId) {
        if (pinManager == null) {
            pinManager = new PinManager(SdkFactory.getBinderSdk(), pageId);
        }

        // Success tells the view the new pin state (true after create, false after delete).
        // Failures are only logged and the view is not told.
        if (isAdd) {
            pinManager.createPin(
                    binderId,
                    folderId,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null) {
                                view.showPinMessage(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(
                                    "QuickLink",
                                    "create pin errorCode="
                                            + errorCode
                                            + " ,message="
                                            + errorMessage);
                        }
                    });
        } else {
            pinManager.deletePin(
                    binderId,
                    folderId,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null) {
                                view.showPinMessage(false);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(
                                    "QuickLink",
                                    "delete pin errorCode="
                                            + errorCode
                                            + " ,message="
                                            + errorMessage);
                        }
                    });
        }
    }
}
