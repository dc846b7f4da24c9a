/*
 * Presenter for an attachment page profile that finds the flow tied to an entity and forwards that
 * flow's activity changes to its view. initialize builds a binder interactor from the entity's
 * object id; onViewCreate then fetches the flow, and on success subscribeFlow sets up a flow
 * interactor that calls this presenter back. Created and deleted activities go to the view, which
 * in PageFragment invalidates the page set, while updates and all other flow events are ignored.
 * cleanup releases both interactors, and initialize must run before onViewCreate for the fetch to
 * happen.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * Presenter for attachment page profile
 *
 */
public class PageProfilePresenterImpl implements PageProfileContract.Presenter, BinderFlowInteractor.OnBinderFlowCallback, BinderFlowInteractor.OnFlowActivityCallback {
    /**
     * Held only between onViewCreate and onViewDestroy; events arriving outside that window are
     * dropped.
     */
    private PageProfileContract.View view;
    private BinderObject binderObject;
    private BinderInteractor binderInteractor;
    private BinderFlowInteractor flowInteractor;
    private EntityBase entity;

    @Override
    public void initialize(final EntityBase entity) {
        this.entity = entity;
        binderObject = new BinderObject();
        // The binder object carries only the entity's object id, which the binder interactor uses
        // to locate the flow.
        binderObject.setObjectId(entity.getObjectId());
        binderInteractor = new BinderInteractorImpl(binderObject);
    }

    @Override
    public void onViewCreate(PageProfileContract.View view) {
        this.view = view;
        // Skips the fetch if initialize never ran or cleanup already cleared the interactor.
        if (binderInteractor != null) {
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    // A null flow means nothing to subscribe to, so no activity events will
                    // arrive.
                    if (flow != null) {
                        subscribeFlow(flow);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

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
        // Each interactor is cleaned up and nulled, so calling cleanup twice is harmless.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
    }

    private void subscribeFlow(BinderFlow flow) {
        // A fetch repeated on view recreation would otherwise leave the old flow subscription
        // running next to the new one.
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        flowInteractor = new BinderFlowInteractorImpl();
        // This presenter is both the flow callback and the activity callback; the two remaining
        // callbacks are passed as null.
        flowInteractor.init(flow, this, this, null, null);

        // The initial activity list is ignored; only later changes, delivered to
        // onActivitiesCreated and onActivitiesDeleted, reach the view.
        flowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> feeds) {
                //do nothing now.
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onBinderFlowUpdated() {

    }

    @Override
    public void onBinderFlowDeleted() {

    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> attachments) {

    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> attachments) {

    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> attachments) {

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> list) {
        // New activities go to the view, which in PageFragment invalidates the page set.
        if (view != null) {
            view.notifyActivitiesCreated(list);
        }
    }

    /**
     * Updates are not passed on, so only creations and deletions reach the view.
     */
    @Override
    public void onActivitiesUpdated(List<BinderFeed> list) {

    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> list) {
        // Deletions are forwarded like creations, and only while a view is attached.
        if (view != null) {
            view.notifyActivitiesDeleted(list);
        }
    }

    @Override
    public void onFlowTodoUpdated() {

    }
}
