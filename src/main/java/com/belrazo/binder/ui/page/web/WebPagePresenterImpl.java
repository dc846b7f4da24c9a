/*
 * Presents a BinderPage in a web view and picks what to display from the page type. initialize
 * stores the page and subscribes an interactor that reports page changes back to this object.
 * onViewCreate attaches the view and loads content, and a vector update reloads it. onViewDestroy
 * releases the interactor and drops the view. initialize must run before onViewCreate, since
 * loading happens only when both the page and the view are set.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;

import java.util.List;

/**
 * Web Page Loading Presenter Implementation.
 */
public class WebPagePresenterImpl implements WebPagePresenter, PageProfileInteractor.OnBinderPageCallback {

    /**
     * Created in initialize and set to null in onViewDestroy; the null check there lets destroy
     * run safely without initialize, or a second time.
     */
    private PageProfileInteractor profileInteractor;
    private WebPageView view;
    private BinderPage binderPage;

    @Override
    public void initialize(BinderPage page) {
        binderPage = page;
        profileInteractor = new PageProfileInteractorImpl();
        // init registers this presenter as the callback before subscribe starts delivering change
        // notifications.
        profileInteractor.init(binderPage, this);
        profileInteractor.subscribe();
    }

    @Override
    public void onViewCreate(WebPageView webPageView) {
        view = webPageView;
        loadContent();
    }

    @Override
    public void onViewDestroy() {
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
        // With the view cleared, loadContent returns early and any pending download callbacks skip
        // their UI calls.
        view = null;
    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onPageActivitiesCreated(List<BinderFeed> list) {

    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> list) {

    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> list) {

    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> list) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> list) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> list) {

    }

    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> list) {

    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> list) {

    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> list) {

    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> list) {

    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> list) {

    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> list) {

    }

    @Override
    public void onPageVectorUpdated() {
        // Re-runs the same type-based loading, so the view shows the updated vector content.
        loadContent();
    }

    private void loadContent() {
        // Both the page from initialize and the view from onViewCreate are required; a missing one
        // makes this a no-op.
        if (binderPage == null || view == null) {
            return;
        }

        switch (binderPage.getType()) {
            case 20:
                // With an original resource present, the vector URL is shown directly; otherwise
                // the vector path is downloaded, with progress shown until it completes or fails.
                if (binderPage.getOriginalResource() != null) {
                    view.showWebEmail(binderPage.getVectorUrl());
                } else {
                    if (view != null) {
                        view.showProgress();
                    }
                    binderPage.downloadVectorPath(new EntityBase.OnDownloadListener() {
                        @Override
                        public void onComplete(String key, String path) {
                            // The download finishes asynchronously and may end after
                            // onViewDestroy, so each callback checks the view first.
                            if (view != null) {
                                view.hideProgress();
                                view.showWebDoc(path);
                            }
                        }

                        @Override
                        public void onError(String key, int errorCode, String errorMessage) {
                            if (view != null) {
                                // On failure only the progress indicator is hidden and no content
                                // is shown.
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onProgressUpdate(String key, long progress, long max) {
                            if (view != null) {
                                // Both progress and max are narrowed from long to int before they
                                // reach the view.
                                view.setProgress((int) progress, (int) max);
                            }
                        }
                    });
                }
                break;
            case 60:
                // Type 60 shows the page URL with the flag set to true; any other type shows
                // nothing.
                view.showWebContent(binderPage.getUrl(), true);
                break;
            default:
                break;
        }
    }

}
