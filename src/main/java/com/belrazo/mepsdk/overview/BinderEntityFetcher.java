/*
 * Loads a conversation's binder, accepts the user's binder once loading reports it current, then
 * looks up one entity by id and sequence and passes the entity or the error to the caller's
 * callback. The caller starts the work with fetch(); this object then receives the interactor's
 * binder events through the overridden callbacks. Call cleanup() to release the interactor this
 * fetcher owns.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.util.Log;

public class BinderEntityFetcher extends BinderInteractor.EmptyOnBinderCallback {
    private static final String tag = BinderEntityFetcher.class.getSimpleName();

    private final BinderInteractor binderInteractor;

    private final String conversationId;
    private final String entityId;
    private final long sequence;
    private final Interactor.Callback<EntityBase> callback;

    public BinderEntityFetcher(String conversationId, String entityId,
                               long sequence, Interactor.Callback<EntityBase> callback) {
        this.conversationId = conversationId;
        this.entityId = entityId;
        this.sequence = sequence;
        this.callback = callback;

        // Each fetcher creates its own interactor, so cleanup() on this instance releases only
        // this interactor.
        binderInteractor = new BinderInteractorImpl();
    }

    public void cleanup() {
        Log.d(tag, "cleanup");
        binderInteractor.cleanup();
    }

    public void fetch() {
        // An unknown conversation ends the request at once with a null result rather than an
        // error, and the interactor is never initialized.
        if (MEPCoreManager.getInstance().getConversationManager().find(conversationId) == null) {
            Log.d(tag, "Conversation(id={}) not exists", conversationId);
            callback.onCompleted(null);
            return;
        }
        Log.d(tag, "load binder({})...", conversationId);
        // This object must be registered as the binder callback before load starts, or the load
        // and up-to-date events below would not reach it.
        binderInteractor.init(this);
        binderInteractor.load(conversationId, null);
    }

    @Override
    public void onBinderLoadError(int code, String msg) {
        Log.d(tag, "onBinderLoadError, code={}, msg={}", code, msg);
        callback.onError(code, msg);
    }

    @Override
    public void onBinderLoadFailed(int code, String msg) {
        Log.d(tag, "onBinderLoadFailed, code={}, msg={}", code, msg);
        callback.onError(code, msg);
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.d(tag, "onBinderLoadSuccess, upToData={}", upToDate);

        BinderObject binderObject = new BinderObject(conversationId);
        BinderUtil.acceptBinder(binderObject.getUserBinder(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // A load that does not report the binder as current accepts the binder but fetches
                // nothing here.
                if (upToDate) {
                    fetchEntity();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void onBinderUpToDate() {
        Log.d(tag, "onBinderUpToDate");

        BinderObject binderObject = new BinderObject(conversationId);
        BinderUtil.acceptBinder(binderObject.getUserBinder(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The entity is fetched only after the binder accept succeeds; an accept error
                // leaves the caller's callback unanswered.
                fetchEntity();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void onBinderUpToDateFailed(int code, String msg) {
        Log.d(tag, "onBinderUpToDateFailed, code={}, msg={}", code, msg);
        callback.onError(code, msg);
    }

    private void fetchEntity() {
        Log.d(tag, "fetch...");
        // The entity id and sequence come from the constructor, and both the result and any error
        // are forwarded unchanged to the caller's callback.
        binderInteractor.fetchEntityBySequence(entityId, sequence, new Interactor.Callback<EntityBase>() {
            @Override
            public void onCompleted(EntityBase e) {
                Log.d(tag, "fetch entity={}", e);
                callback.onCompleted(e);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(tag, "fetch error, code={}, msg={}", errorCode, message);
                callback.onError(errorCode, message);
            }
        });
    }

}
