/*
 * Carries out the server calls for a position-comment detail screen through a page interactor
 * built lazily from the base comment's page. onViewCreate stores the view and creates the
 * interactor, which subscribes to position-comment changes and reports back to the view;
 * onViewDestroy cleans it up and drops it. While the interactor is missing, every create, update
 * and delete request returns without doing anything. Requests on the pinned comment (the base
 * object) and on replies (page comments taken from feeds) are separate methods. Most outcomes are
 * only logged, but deleting the pinned comment closes the view and updating it notifies the view
 * of updated items.
 */
package com.belrazo.binder.ui.flow.position;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;

import java.util.List;

public class PositionFlowDetailsPresenterImpl extends AbsFlowDetailsPresenter<PositionFlowDetailsView, BinderPositionComment> {
    private static final String TAG = "PositionFlowDetailsPresenterImpl";
    /**
     * Null before onViewCreate and after onViewDestroy; each request checks it and silently skips
     * its work while it is null.
     */
    private PageProfileInteractor interactor;

    /**
     * Deletes a reply; a null feed or a feed without a page comment is ignored, and the result is
     * only logged.
     */
    protected void deletePageComment(BinderFeed feed) {
        if (feed == null) return;
        final BinderComment comment = feed.getPageComment();
        if (comment == null) return;
        if (interactor != null) {
            interactor.deleteComment(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "PAGE deleteComment(), completed.");

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        if (interactor != null) {
            // cleanup runs before the reference is dropped. A later onViewCreate can then build a
            // fresh interactor, since initInteractor only builds one when the field is null.
            interactor.cleanup();
            interactor = null;
        }
    }

    public void deletePositionComment() {
        if (mBaseObject == null) {
            Log.w(TAG, "deletePositionComment: no base object!");
            return;
        }
        // With no interactor the delete is skipped silently. On success the screen closes, as the
        // comment it shows no longer exists.
        if (interactor != null)
            interactor.deleteComment(mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (mView != null) {
                        mView.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
    }

    @Override
    public void sendTextMessage(String comment, List<String> userIds) {
        if (interactor != null) {
            // The new comment is attached to the base object, with null and 0L filling the
            // remaining parameters. Mention alerts are checked right after the request is sent,
            // without waiting for its result.
            interactor.createComment(comment, userIds, null, 0L, mBaseObject, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment result) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
            if (mView != null)
                mView.checkShowPingUserAlerts(userIds, mMentionList);
        }
    }

    /**
     * Edits a reply's page comment and passes along its mentioned user ids; a null feed or comment
     * is ignored.
     */
    public void updatePageComment(BinderFeed feed, String comment, List<String> userIds) {
        if (feed == null) return;
        final BinderComment c = feed.getPageComment();
        if (c == null) return;
        if (interactor != null) {
            interactor.updateComment(c, comment, userIds, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "PAGE updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    public void updatePositionComment(final String comment) {
        if (mBaseObject == null) {
            Log.w(TAG, "updatePositionComment: no base object!");
            return;
        }

        if (interactor != null) {
            // Unlike reply edits, mentions are passed as null here. On success the view is told
            // its items changed, so the edited text can be shown.
            interactor.updateComment(mBaseObject, comment, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (mView != null) {
                        mView.notifyItemsUpdated(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateComment - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    private void initInteractor(BinderPage page) {
        // Builds at most one interactor. A null page leaves the field null, which makes every
        // request a no-op.
        if (interactor == null && page != null) {
            interactor = new PageProfileInteractorImpl();
            interactor.init(page, new PageProfileInteractor.OnBinderPageCallback() {
                @Override
                public void onPageUpdated() {

                }

                @Override
                public void onPageDeleted() {
                    // Deleting the page closes the screen, because the comment belongs to that
                    // page.
                    if (mView != null)
                        mView.onClose();
                }

                @Override
                public void onPageElementsCreated(List<BinderPageElement> result) {
                }

                @Override
                public void onPageElementsUpdated(List<BinderPageElement> result) {

                }

                @Override
                public void onPageElementsDeleted(List<BinderPageElement> result) {
                }

                @Override
                public void onPageVectorUpdated() {

                }

                @Override
                public void onPageCommentsCreated(List<BinderComment> pageComments) {

                }

                @Override
                public void onPageCommentsUpdated(List<BinderComment> pageComments) {

                }

                @Override
                public void onPageCommentsDeleted(List<BinderComment> pageComments) {

                }

                @Override
                public void onPositionCommentsCreated(List<BinderPositionComment> positionComments) {}

                @Override
                public void onPositionCommentsDeleted(List<BinderPositionComment> positionComments) {}

                @Override
                public void onPositionCommentsUpdated(List<BinderPositionComment> positionComments) {
                    // Position-comment updates are the only change events forwarded to the view;
                    // the other callbacks do nothing.
                    if (mView != null) {
                        mView.notifyBaseObjectUpdate();
                    }
                }

                @Override
                public void onPageActivitiesCreated(List<BinderFeed> activities) {

                }

                @Override
                public void onPageActivitiesUpdated(List<BinderFeed> activities) {

                }

                @Override
                public void onPageActivitiesDeleted(List<BinderFeed> activities) {

                }
            });

            // Starts listening for position-comment changes, which arrive in the callbacks
            // registered just above.
            interactor.subscribePositionComments(null);
        }
    }

    @Override
    public void onViewCreate(PositionFlowDetailsView view) {
        super.onViewCreate(view);
        this.mView = view;
        // mBaseObject must already be set when the view is created, because its page seeds the
        // interactor.
        initInteractor(mBaseObject.getPage());
    }
}
