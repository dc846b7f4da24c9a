/*
 * Contract for importing an entry from one of the user's desktop agents into a binder. init binds
 * a user and an optional change callback, each import reports once through an Interactor.Callback,
 * and cleanup drops what init stored.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;

/**
 * Imports files from a user's desktop agent into a binder.
 */
public interface XeAgentInteractor {

    /**
     * Receives changes of the user's agents; callers may pass null.
     */
    interface OnXeAgentCallback {
    }

    void init(UserObject user, OnXeAgentCallback callback);

    /**
     * Uploads the agent entry (a file or folder) into the binder with the given binder id.
     */
    void importEntryTo(XeAgent agent, Entry entry, String binderId, Interactor.Callback<Void> callback);

    void cleanup();
}
