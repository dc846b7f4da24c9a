/*
 * Adapts internal avatar, transaction and file-import calls to the SDK's ApiCallback and model
 * types. The error paths log the internal error, convert its code with ErrorCodeUtils and derive
 * the message from the converted code, so the internal message never reaches SDK callers.
 * fetchAvatar and getTransactionData are static, while importFileToChat needs an instance and
 * takes its interactor from InteractorFactory.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class MethodWrapper {
    private static final String logTag = MethodWrapper.class.getSimpleName();

    /**
     * Builds a UserObject from just the id and screen name so UserAvatarUtil can download its 2x
     * avatar; on success the callback receives the file path reported by the download.
     */
    public static void fetchAvatar(final String userId,
                                   final String screenName,
                                   final ApiCallback<String> apiCallback) {
        Log.i(logTag, "fetchAvatar() called");
        UserObject userObject = new UserObject(userId, screenName);
        UserAvatarUtil.downloadAvatar2x(userObject, new EntityBase.OnDownloadListener() {

            @Override
            public void onComplete(String remoteId, String filePath) {
                Log.i(logTag, "fetchAvatar() onComplete(): path = {}", filePath);
                apiCallback.onCompleted(filePath);
            }

            @Override
            public void onProgressUpdate(String remoteId, long completed, long total) {
                //not necessary
            }

            @Override
            public void onError(String remoteId, int error, String message) {
                Log.e(logTag, "fetchAvatar(): onError() called with: errorCode = {}, message = {}", error, message);
                // The code is converted first because the message is looked up from the SDK code,
                // not the internal one.
                error = ErrorCodeUtils.convertToSDKErrorCode(error);
                message = ErrorCodeUtils.convertToSDKErrorMessage(error);
                apiCallback.onError(error, message);
            }
        });
    }

    /**
     * Returns null when the transaction or step is missing or buttonId is empty; payload is not
     * checked and is passed through as given.
     */
    public static TransactionData getTransactionData(BinderTransaction binderTransaction,
                                                     BinderTransaction.Step step,
                                                     String buttonId,
                                                     String payload) {
        Log.i(logTag, "getTransactionData() called with binderTransaction = {}, step = {}, buttonId = {}, " +
                ", payload = {}.", binderTransaction, step, buttonId, payload);
        if (binderTransaction == null || step == null || StringUtils.isEmpty(buttonId)) {
            Log.e(logTag, "getTransactionData() error with unsatisfied data.");
            return null;
        }
        String transactionId = binderTransaction.getObjectId();
        // The numeric step id is carried as a string, so step id 3 becomes "3", and the
        // transaction's sequence number serves as the step finish time.
        String stepId = String.valueOf(step.getStepId());
        long stepFinishTime = binderTransaction.getSequence();
        TransactionData transactionData = new TransactionData(transactionId, stepFinishTime,
                stepId, buttonId, payload, binderTransaction.getCallbackUrl(), binderTransaction.getStepTimeout());
        return transactionData;
    }

    /**
     * Uploads a local file into the chat's binder, optionally into a folder. The chat must be a
     * ChatImpl and a non-null folder a FolderImpl, since both are cast to reach their internal
     * binder objects.
     */
    public void importFileToChat(Chat chat, Folder folder,
                                 String filePath, String description, ApiCallback<Void> callback) {
        Log.i(logTag, "importFile() called with filePath = {}, to folder = {}, " +
                "callback = {}.", filePath, folder, callback);
        // When checkFileSize returns true, the upload is refused with code 4 and the localized
        // size-limit message before any interactor is created.
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onError(4, ApplicationDelegate.getString(R.string.Upload_file_size_limitation_alert_info));
            }
            return;
        }
        FileImportInteractor fileImportInteractor = InteractorFactory.getInstance().makeFileImportInteractor();
        // A bare BinderObject carrying only the chat's binder id is what initializes the import
        // interactor.
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(((ChatImpl)chat).getUserBinder().getBinderId());
        fileImportInteractor.init(binderObject);
        // The controller is looked up under the chat id and the key "ChatController"; when one is
        // registered, the interactor gets its content-filtered listener, otherwise the upload
        // proceeds without one.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(chat.getId(), "ChatController");
        if (chatController != null) {
            fileImportInteractor.setChatContentFilteredListener(chatController.getChatContentFilteredListener());
        }
        // A null folder is passed on as a null binder folder. Both outcomes call cleanup on the
        // interactor after reporting to the callback, so it runs whether the upload succeeds or
        // fails.
        fileImportInteractor.uploadResourceFile(folder != null ? ((FolderImpl)folder).getBinderFolder() : null, filePath, description, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {
                Log.i(logTag, "importFile() onCompleted with file name = {}", binderFile.getName());
                callback.onCompleted(null);
                if (fileImportInteractor != null) {
                    fileImportInteractor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "importFile() onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
                if (fileImportInteractor != null) {
                    fileImportInteractor.cleanup();
                }
            }
        });
    }

}
