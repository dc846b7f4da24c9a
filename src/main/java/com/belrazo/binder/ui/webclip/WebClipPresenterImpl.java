/*
 * Lets a web-clip screen save an image or a URL into a binder as a new file, and announces each
 * created file on the EventBus. initialize must run first with a non-null binder. It builds the
 * BinderObject and the FileImportInteractor that both create methods need, and links the binder's
 * registered ChatController filter listener if there is one. Each create call is asynchronous: a
 * success posts the file through postFileEvent, while failures are only logged. After cleanup
 * drops the import interactor, create calls and any callbacks still pending only log an error.
 */
package com.belrazo.binder.ui.webclip;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WebClipPresenterImpl extends MvpPresenterBase<WebClipView, UserBinder> implements WebClipPresenter {
    private static final String TAG = "WebClipPresenterImpl";
    /**
     * Set by initialize and nulled by cleanup; every entry point checks it for null to tell
     * whether the presenter is ready.
     */
    private FileImportInteractor fileImportInteractor;
    private BinderObject binderObject;
    private ChatControllerImpl chatController;

    public WebClipPresenterImpl() {
    }

    public void cleanup() {
        super.cleanup();
        if (this.fileImportInteractor != null) {
            this.fileImportInteractor.cleanup();
            this.fileImportInteractor = null;
        }

    }

    /**
     * Works in two asynchronous steps: it first lists the existing binder files, then creates the
     * image file under a name derived from that list.
     */
    public void createImageFile(final BinderFolder folder, final String path, final String name, final long objectId, final long binderId, final String imgUrl, final String userAgent) {
        if (this.fileImportInteractor == null) {
            Log.e(TAG, "createImageFile mInteractor is null");
        } else {
            // A fresh folder interactor is built on each call, bound to the same BinderObject as
            // the import interactor, only to read the existing files.
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(this.binderObject, null, null);
            fileFolderInteractor.subscribeSubFiles(null, new Interactor.Callback<List<BinderFile>>() {
                public void onCompleted(List<BinderFile> binderFiles) {
                    // cleanup may run while the listing is in flight, so the interactor is checked
                    // again before use.
                    if (WebClipPresenterImpl.this.fileImportInteractor == null) {
                        Log.e(WebClipPresenterImpl.TAG, "createImageFile mInteractor is null");
                        return;
                    }
                    // Fall back to the file name of the path when no name is given
                    String newName = TextUtils.isEmpty(name) ? new File(path).getName() : name;
                    // With an empty name and path "/sdcard/x/pic.png", newName is "pic.png"; it is
                    // then passed with the listed files to BinderFileUtil.getNextNameFromFiles,
                    // and that result becomes the stored name.
                    String newName1 = BinderFileUtil.getNextNameFromFiles(newName, binderFiles);
                    // Only a success reaches the view side, through the posted event; an error
                    // here is logged and nothing else is told.
                    WebClipPresenterImpl.this.fileImportInteractor.createImageFile(folder, path, newName1, objectId, binderId, imgUrl, userAgent, false, null, new Interactor.Callback<BinderFile>() {
                        public void onCompleted(BinderFile binderFile) {
                            WebClipPresenterImpl.this.postFileEvent(binderFile);
                        }

                        public void onError(int errorCode, String message) {
                            Log.e(WebClipPresenterImpl.TAG, "createImageFile errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                }

                public void onError(int errorCode, String message) {
                    Log.e(WebClipPresenterImpl.TAG, "createImageFile subscribeSubFiles errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Rejects a null or empty url with a warning before calling the interactor; a created URL file
     * is broadcast the same way as an image file.
     */
    public void createUrlFile(String url, BinderFolder folder, String name) {
        if (this.fileImportInteractor == null) {
            Log.e(TAG, "createUrlFile mInteractor is null");
        } else if (StringUtils.isEmpty(url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
        } else {
            this.fileImportInteractor.createUrlFile(folder, url, null, false, new Interactor.Callback<BinderFile>() {
                public void onCompleted(BinderFile binderFile) {
                    WebClipPresenterImpl.this.postFileEvent(binderFile);
                }

                public void onError(int errorCode, String message) {
                    Log.e(WebClipPresenterImpl.TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * With a null binder nothing is set up, so both create methods later log and return.
     */
    public void initialize(UserBinder binder) {
        if (binder != null) {
            this.binderObject = new BinderObject();
            this.binderObject.setObjectId(binder.getBinderId());
            this.fileImportInteractor = new FileImportInteractorImpl();
            this.fileImportInteractor.init(this.binderObject);
            // The ChatController is looked up by binder id under the key "ChatController"; when
            // none is registered, the import interactor gets no filtered-content listener.
            this.chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
            if (this.chatController != null) {
                this.fileImportInteractor.setChatContentFilteredListener(this.chatController.getChatContentFilteredListener());
            }

        }
    }

    public void onViewCreate(WebClipView webClipView) {
        super.onViewCreate(webClipView);
    }

    /**
     * Wraps the created file as the tag of an ActionEvent with code 122 and posts it on the
     * default EventBus, so any subscriber handling that code can react to the new file.
     */
    private void postFileEvent(BinderFile binderFile) {
        ActionEvent uiActionEvent = new ActionEvent(122);
        uiActionEvent.setTag(binderFile);
        EventBus.getDefault().post(uiActionEvent);
    }
}
