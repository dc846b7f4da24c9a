/*
 * Loads a binder through a BinderInteractorImpl and fetches the read statuses of one feed,
 * removing disabled members before handing the list to the view. The lifecycle runs initialize
 * (store the binder), onViewCreate (attach the view, then create and load the interactor),
 * fetchReadReceipts, onViewDestroy (detach the view) and cleanup (release the interactor). Of the
 * binder callbacks, only onUserEnterBinder does anything: it forwards the status to the view.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.Iterator;
import java.util.List;

public class ReadReceiptsPresenterImpl implements ReadReceiptsPresenter, BinderInteractor.OnBinderCallback {

    private ReadReceiptsView view;
    private BinderInteractor interactor;
    private BinderObject binderObject;

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void fetchReadReceipts(BinderFeed feed) {
        if(view!=null) {
            view.showProgress();
        }
        // Before onViewCreate or after cleanup there is no interactor, and no fetch is started.
        if(interactor!=null){
            interactor.fetchFeedStatus(feed, new Interactor.Callback<List<BinderInteractor.ReadStatus>>() {
                @Override
                public void onCompleted(List<BinderInteractor.ReadStatus> statuses) {
                    // A result that arrives after onViewDestroy is dropped, because the view is
                    // null by then.
                    if(statuses!=null && view!=null){

                        // Uses an explicit iterator so entries can be removed during the walk
                        // without a ConcurrentModificationException; the list received from the
                        // interactor is changed in place. For example, five statuses with one
                        // disabled member leave four.
                        Iterator itr = statuses.iterator();
                        while (itr.hasNext()) {
                            if (((BinderInteractor.ReadStatus)itr.next()).member.isDisabled()) {
                                itr.remove();
                            }
                        }

                        view.hideProgress();
                        view.setReadStatus(statuses);
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // On error only the progress indicator is hidden, and the list already shown
                    // stays as it was.
                    if(view!=null){
                        view.hideProgress();
                    }

                }
            });
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (view != null) {
            view.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public void onViewDestroy() {
        // With the view cleared, every later callback that checks view does nothing.
        view = null;
    }

    @Override
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    @Override
    public void onViewCreate(ReadReceiptsView view) {
        this.view = view;
        // initialize must run first: a null binderObject makes getObjectId throw. Calling this
        // method again replaces the interactor without cleaning up the old one.
        interactor = new BinderInteractorImpl(binderObject);
        interactor.init(this);
        interactor.load(binderObject.getObjectId(), null);
    }

    /**
     * The binder callbacks from here on have empty bodies, so binder updates, member changes and
     * load errors have no effect on this screen.
     */
    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {

    }

    @Override
    public void onBinderRSVPUpdated() {

    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void onBinderLoadError(int i, String s) {

    }

    @Override
    public void onBinderLoadFailed(int i, String s) {

    }

    @Override
    public void onBinderLoadSuccess(boolean b) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long l) {

    }

    @Override
    public void onBinderUpToDateFailed(int i, String s) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }
}
