/*
 * Contract through which the page viewer's presenter drives its screen; it extends MvpView. Almost
 * every method is a one-way notification about request results, signature steps or navigation. The
 * copy and signing callbacks shown call only copyFileFailed, hideProgress, showGenericError,
 * startSignNow and startAssignFields on it. Each of them first checks that the presenter's view is
 * not null.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * hideProgress, which the signing callbacks call, is not declared here, so it comes through
 * MvpView.
 */
public interface PagerView extends MvpView {
    void setCommentCount(int count);

    void showRotatePageConfirm(BinderPage page);

    void sharePage(EntityBase current);

    void showFile(List<BinderFile> adapterData);

    void checkShowPingUserAlerts(List<String> mentionIds, List<BinderMember> list);

    void reloadBinderMembers(List<BinderMember> notifiyMemberList);

    void reloadBots(List<Bot> bots);

    void showPinMessage(boolean isSave);

    void navigateToFlow(BinderFlow flow, Bundle currentObject, boolean isOpenFlow);

    void updateViewsAfterRoleChange();

    void showBinderMemberPrivileges();

    void jumpToPage(BinderPage page);

    /**
     * This and getCurrentPage are the only methods here that return a value; both return an
     * EntityBase.
     */
    EntityBase getOpenedPage();

    void onPagePublicViewUrlRequestSuccess(BinderPage page, String pageName, String pagePdfUrl, String pagePdfToken);

    void onPagePublicViewUrlRequestFailed(int errorCode, String errorMessage);

    void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String pageName, String pagePdfUrl, String pagePdfToken);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMessage);

    void onRequestDownloadUrlSuccess(String fileName, String objectId, BinderFile binderFile);

    void onRequestDownloadUrlFailed(int errorCode, String errorMessage);

    void openPdf(BinderFile binderFile, String pagePdfUrl, String pagePdfToken);

    void openWebEditor(BinderPage page, String message);

    void onLockWebEditorSuccess(BinderPage page, String webEditorId);

    void onLockWebEditorFailed(int errorCode, String message);

    void doneAssignFieldsConfirmed();

    void updateSigner();

    void setSignFileName(SignatureFile signFile);

    void showSignOptionMenu();

    void updateUIForSign(boolean needUI);

    /**
     * The signing callbacks call either this or startAssignFields after hiding progress, choosing
     * by their signNow flag.
     */
    void startSignNow(SignatureFile signFile);

    void doneSign();

    void declinedSuccess();

    void closeView();

    void onBinderPageCopyRequestSuccess(UserBinder binder);

    void onBinderPageCopyRequestFailed(int errorCode, String errorMessage);

    void onBinderFileCopyRequestSuccess(UserBinder binder);

    void onBinderFileCopyRequestFailed(int errorCode, String errorMessage);

    void onBinderTodoRequestSuccess();

    void onBinderTodoRequestFailed(int errorCode, String errorMessage);

    /**
     * In the callbacks shown, verifyPassword is true exactly when the failed request returned
     * error code 3000. binderId, folder and file describe the copy that failed.
     */
    void copyFileFailed(String binderId, BinderFolder folder, BinderFile file, boolean verifyPassword);

    /**
     * Unlike copyFileFailed, this takes a file name string rather than a BinderFile, plus an
     * isSignature flag.
     */
    void copySignatureFailed(boolean isSignature, String binderId, String fileName, boolean verifyPassword);

    void doneCreatePositionComments();

    void toChooseSignee(SignatureFile signFile);

    void startAssignFields(SignatureFile signFile);

    void navigateToViewSignFileAfterAssignField(SignatureFile signFile, boolean signNow);

    void showPagesForSign(List<EntityBase> pages);

    void showGenericError();

    void showFileWasDeletedError(SignatureFile signFile);

    void showNetworkError(SignatureFile signFile);

    void hideCommentsView();

    void navigateToFileSelector(Bundle bundle);

    void prepareContentLibraryFileCompleted(BinderFile file);

    void refreshTitle();

    /**
     * Takes the BinderFile, as showValidatingPassword does.
     */
    void showInvalidPassword(BinderFile binderFile);

    void showValidatingPassword(BinderFile binderFile);

    void onFileMoveSuccess(UserBinder targetBinder);

    void onFileMoveFailed();

    EntityBase getCurrentPage();

    void setBookmarkActivated(boolean bookmarked);

    void showUnableToEditAlert();
}
