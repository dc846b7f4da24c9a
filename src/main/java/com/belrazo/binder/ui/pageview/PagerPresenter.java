package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface PagerPresenter extends MvpPresenter<PagerView, BinderObject> {

    void selectClipFile();

    /**
     * Returns a boolean to the caller, as handleShareResourceFailed does for the failure case.
     */
    boolean handleShareResource(String url, String pictureUrl, String downloadUrl);

    boolean handleShareResourceFailed(int errorCode, String errorMessage);

    boolean canWrite();

    void rotatePage(BinderPage page);

    void rotatePageConfirmed(BinderPage page);

    void editWebNote(BinderPage page);

    void updateWebNote(BinderPage page, String filePath);

    /**
     * Takes whole-number coordinates, while updatePositionComment takes floats; mentioned users
     * are passed as a list of ids.
     */
    void createPositionComments(BinderPage page, int x, int y, String text,
                                String mediaPath, long mediaLength, List<String> mentionedUserIds);

    void updatePositionComment(BinderPage page, BinderPositionComment comment, float x, float y);

    void preNavigateToFlow(EntityBase currentObject, Bundle extras, boolean isOpenFlow);

    boolean isPublicConversation();

    BinderMemberPrivileges getBinderMemberPrivileges();

    /**
     * Checks whether owner's delegate
     *
     * @return true if owner has a delegate otherwise false.
     */
    boolean ownerHasDelegate();

    /**
     * Checks whether user is a delegate or owner
     *
     * @return true if user is a delegate or owner.
     */
    boolean isDelegateOrOwner();

    boolean isSuspended();

    void checkBookmarkFlag(EntityBase current);

    void setBookmark(EntityBase current, boolean isbookmard);

    void preShowCommentCount(EntityBase current);

    void updatePinStatus(String bid, String binderPageId, boolean isPin);

    boolean isClipSupported(BinderPage page);

    void sharePage(BinderPage page);

    void shareFile(BinderFile file);

    void deleteFile(BinderFile file);

    /**
     * Of the two overloads, this one takes a list of pages and an originalAttachment flag; the
     * other takes one resource with an EntityBase.
     */
    void requestDownloadUrl(String pathSuffix, List<BinderPage> pages, boolean originalAttachment);

    void requestDownloadUrl(String pathSuffix, BinderResource resource, EntityBase object);

    void lockWebEditor(BinderPage page, String content, boolean lock);

    boolean isAllElementSigned(String skippedElementId);

    void doneAssignField(boolean signed, String caption, String encodeBase64);

    void renamePage(BinderPage page, String newName);

    void renameFile(BinderFile file, String newName);

    boolean checkCanDoneAssignField();


    void downloadMySignature();

    void downloadMyInitials();

    String getMyInitials();

    String getMySignature();

    void setLocalMode(boolean isLocalMode);

    boolean isSignFileDeclined();

    int getSignedElementCount();

    /**
     * The next and previous lookups both take the current element's id as a string and return an
     * element object.
     */
    BinderSignatureElement getNextSignElement(String currentElementId);

    BinderSignatureElement getPrevSignElement(String currentElementId);

    void resetSignedElements();

    void onSignConfirm(BinderFile signFile);

    void deleteSignFile();

    void sumbitSigneeViewTime();

    void declineSign(SignatureFile signFile, String reason);

    SignatureFile getCurrentSignFile();

    BinderPage getPageByElement(BinderSignatureElement element);

    /**
     * Takes colour arrays in the same pair form (colors, handlerColors) that setSignColors
     * accepts.
     */
    void getSigneeElements(SignatureFile signFile, String[] colors, String[] handlerColors);

    /**
     * Reports completion through a Void callback given by the caller.
     */
    void initSign(SignatureFile signFile, Interactor.Callback<Void> callback);

    void setSignColors(String[] colors, String[] handlerColors);

    void startSignWithAnnotation(EntityBase page, boolean withAnnotation);

    void checkLockedFile(BinderFile file);

    void createSignFile(EntityBase page);

    /**
     * This overload adds the signNow flag and an assignee; the one-argument form above takes
     * neither.
     */
    void createSignFile(EntityBase page, boolean signNow, UserObject assignee);

    void reloadPages(SignatureFile signFile);

    void validatePassword(BinderFile binderFile, String password);

    List<BinderSignee> getAssigneeList();

    void reorderSignees(List<BinderSignee> signedList);

    boolean isSignSupported(EntityBase binderFile);

    void reloadMentionList();

    boolean hasCopyMoveToAnotherBinder();

    /**
     * BinderQueryCallback calls this with the id that the copy-to-binder request returned, right
     * after it posts a SwitchBinderEvent.
     */
    void copyFileForContentLibrary(String binderId, BinderFolder folder, BinderFile file);

    boolean hasAddFile();

    boolean hasShareOption();

    boolean hasTodo();

    /**
     * This overload and the next one differ only in their last argument, a BinderFile here and a
     * BinderPage below.
     */
    void createTodo(String title, List<String> list, BinderFile binderFile);

    void createTodo(String title, List<String> list, BinderPage page);

    boolean hasAnnotationOnFile(EntityBase page);
}
