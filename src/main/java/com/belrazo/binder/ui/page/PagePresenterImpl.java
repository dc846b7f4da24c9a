/*
 * Presenter for one BinderPage that creates a PageProfileInteractorImpl, registers itself as its
 * callback and subscribes to page changes. The view is held only between onViewCreate and
 * onViewDestroy. Every page, element, activity and comment callback is empty, so events are
 * received but change nothing. cleanup releases the interactor, and initialize must come first for
 * it to have anything to release.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

public class PagePresenterImpl implements PagePresenter<PageView>, PageProfileInteractor.OnBinderPageCallback {
    private PageView view;
    private PageProfileInteractor interactor;
    private MxBinderSdk sdk;
    private BinderPage page;

    public PagePresenterImpl() {
        // The SDK handle is fetched once, when the presenter is constructed.
        sdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        // Nulling the interactor makes a second cleanup call a no-op.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        interactor = new PageProfileInteractorImpl();
        // The interactor gets its page and this callback before subscribing, so events delivered
        // by the subscription have a receiver.
        interactor.init(page, this);
        interactor.subscribe();
    }

    @Override
    public void onViewDestroy() {
        // Dropping the view reference keeps the presenter from holding a destroyed view.
        this.view = null;
    }

    @Override
    public void onViewCreate(PageView view) {
        this.view = view;
    }

    /**
     * Interactor callbacks land here and in the methods below; all of them are empty.
     */
    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {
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

    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {
    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {
    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {
    }

    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> comments) {
    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> comments) {
    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> comments) {
    }
}
