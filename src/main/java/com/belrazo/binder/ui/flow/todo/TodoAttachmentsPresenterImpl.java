package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TodoAttachmentsPresenterImpl extends MvpPresenterBase<TodoAttachmentsView, AbsTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback, BinderFlowInteractor.OnBinderFlowCallback {
    private static final String TAG = "TodoAttachmentsPresenterImpl";

    private BinderFlow flow;
    private TodoProfileInteractor todoInteractor;
    private BinderFlowInteractor flowInteractor;
    private BinderTodo todo;

    private void fetchAttachments() {
        if (flow != null) {
            fetchFlowAttachments();
        } else {
            fetchTodoAttachments();
        }
    }

    private void initTodoInteractor() {
        if (todoInteractor != null) {
            todoInteractor.cleanup();
        }

        todoInteractor = createTodoInteractor();
        todoInteractor.init(todo, this);
    }

    /**
     * The interactors are nulled after cleanup, so later deleteAttachment or fetch calls do
     * nothing instead of using disposed objects.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (todoInteractor != null) {
            todoInteractor.cleanup();
            todoInteractor = null;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Both the interactor and the reference type must match; for example, a BinderReference in
     * flow mode is ignored. Errors are only logged, and this method does not restore the row the
     * fragment already removed. Any later refetch rebuilds the list from the interactor.
     */
    public void deleteAttachment(EntityBase attachment) {
        Log.i(TAG, "deleteAttachment: entity={}", attachment);
        if (flowInteractor != null && attachment instanceof FlowReference) {
            flowInteractor.deleteReference((FlowReference) attachment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        } else if (todoInteractor != null && attachment instanceof BinderReference) {
            todoInteractor.deleteReference((BinderReference) attachment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Package-private factory, so a subclass can supply a different interactor.
     */
    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    TodoProfileInteractor createTodoInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {

    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {

    }

    /**
     * Each attachment callback ignores the list it receives and refetches the whole list instead.
     */
    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onBinderFlowDeleted() {

    }

    @Override
    public void onBinderFlowUpdated() {

    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> attachments) {
        fetchAttachments();
    }

    @Override
    public void onFlowTodoUpdated() {

    }

    @Override
    public void onTodoDeleted() {

    }

    @Override
    public void onTodoReminderUpdated() {

    }

    @Override
    public void onTodoUpdated() {

    }

    /**
     * Only event id 197 triggers a refetch; other ids are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 197:
                fetchAttachments();
                break;
        }
    }

    /**
     * A null or unknown task leaves both interactors unset, but the presenter is still registered
     * with EventBus.
     */
    @Override
    public void initialize(AbsTodo task) {
        if (task instanceof BinderFlow) {
            this.flow = (BinderFlow) task;
            initFlowInteractor();
        } else if (task instanceof BinderTodo) {
            this.todo = (BinderTodo) task;
            initTodoInteractor();
        }

        EventBus.getDefault().register(this);
    }

    private void initFlowInteractor() {
        flowInteractor = createFlowInteractor();
        flowInteractor.init(flow, this, null, null, null);
    }

    /**
     * The first fetch waits for a view, because results are delivered only while mView is
     * non-null.
     */
    @Override
    public void onViewCreate(TodoAttachmentsView view) {
        super.onViewCreate(view);
        fetchAttachments();
    }

    /**
     * Only event id 507 triggers a refetch; other ids are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        switch (event.getId()) {
            case 507:
                fetchAttachments();
                break;
        }
    }

    /**
     * Does nothing without a flow interactor. For example, three references with one whose
     * original file was deleted show two rows. A null or empty result sends an empty list, which
     * clears the screen. Errors only log and leave the current list.
     */
    private void fetchFlowAttachments() {
        if (flowInteractor != null) {
            flowInteractor.subscribeReferences(new Interactor.Callback<List<FlowReference>>() {
                @Override
                public void onCompleted(List<FlowReference> references) {
                    Log.i(TAG, "fetchFlowAttachments: success");
                    List<EntityBase> attachments = new ArrayList<>();
                    if (references != null && !references.isEmpty()) {
                        for (FlowReference reference : references) {
                            if (!reference.isOriginalFileDeleted()) {
                                attachments.add(reference);
                            }
                        }
                    }

                    if (mView != null) {
                        mView.showAttachmentList(attachments);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    private void fetchTodoAttachments() {
        if (todoInteractor != null) {
            todoInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> references) {
                    Log.i(TAG, "fetchTodoAttachments: success, attachments = {}", references);
                    List<EntityBase> attachments = new ArrayList<>();
                    if (references != null && !references.isEmpty()) {
                        for (BinderReference reference : references) {
                            if (!reference.isOriginalFileDeleted()) {
                                attachments.add(reference);
                            }
                        }
                    }

                    if (mView != null) {
                        mView.showAttachmentList(attachments);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchTodoAttachments: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }
}
