/*
 * Connects a BinderPage to a PdfPageView. initialize stores the page and subscribes an interactor
 * for page changes. onViewCreate attaches the view and downloads the page's vector file, passing
 * progress to the view and, on completion, the local path and rotation. onViewDestroy clears the
 * view, so later download or interactor callbacks are ignored. onPageUpdated is the only
 * interactor callback that acts.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

import java.util.List;

public class PdfPagePresenterImpl implements PdfPagePresenter, PageProfileInteractor.OnBinderPageCallback {

    private BinderPage binderPage;

    private PdfPageView view;

    private PageProfileInteractor interactor;

    /**
     * Set when the download completes and reused by onPageUpdated; null until then.
     */
    private String backgroundPath;

    @Override
    public void onViewCreate(PdfPageView view) {
        this.view = view;

        // Progress is shown even when no page was given, in which case nothing hides it.
        view.showProgress();
        if(binderPage != null) {
            binderPage.downloadVectorPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String id, long oldProgress, long newProgress) {
                    if(PdfPagePresenterImpl.this.view != null) {
                        // Progress values are narrowed from long to int.
                        PdfPagePresenterImpl.this.view.setProgress((int) oldProgress, (int) newProgress);
                    }
                }

                @Override
                public void onComplete(String id, String filePath) {
                    backgroundPath = filePath;
                    if(PdfPagePresenterImpl.this.view != null) {
                        PdfPagePresenterImpl.this.view.hideProgress();
                        // The modulo keeps the rotation under one turn. For example, 450 becomes
                        // 90, while -90 stays -90.
                        PdfPagePresenterImpl.this.view.showBackground(backgroundPath, (int) (binderPage.getRotation() % 360));
                    }
                }

                @Override
                public void onError(String id, int errorCode, String errorMsg) {
                    if(PdfPagePresenterImpl.this.view != null) {
                        PdfPagePresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if(interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void initialize(BinderPage page) {
        // A null page is replaced with an empty BinderPage, so later binderPage calls do not hit
        // null.
        this.binderPage = page;
        if(this.binderPage == null) {
            this.binderPage = new BinderPage();
        }

        interactor = new PageProfileInteractorImpl();
        interactor.init(page, this);
        interactor.subscribe();

    }

    @Override
    public void onPageUpdated() {
        // Shows the background again only for pages with a non-zero type and only when the sign
        // stage is 0. The path is still null if the download has not finished.
        if (view != null && binderPage.getType() != 0 && AnnotationDataMgr.getInstance().getSignStage() == 0) {
            view.showBackground(backgroundPath, (int) (binderPage.getRotation() % 360));
        }
    }

    /**
     * The remaining interactor callbacks have no effect in this presenter.
     */
    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageDeleted() {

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
    public void onPositionCommentsCreated(List<BinderPositionComment> positionComments) {

    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> positionComments) {

    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> positionComments) {

    }
}
