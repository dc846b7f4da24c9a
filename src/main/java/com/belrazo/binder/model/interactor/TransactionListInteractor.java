/*
 * Declares the operations for managing transactions on one board: creating, deleting and copying
 * them, and adding or removing their file attachments. Each operation reports its result
 * asynchronously through an Interactor.Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.vo.ActionData;

import java.util.List;

public interface TransactionListInteractor {
    /**
     * Sets the board that the other operations act on, so call it before any of them.
     */
    void init(BinderObject boardObj);

    void createTransaction(ActionData data, Interactor.Callback<BinderTransaction> callback);

    void deleteTransaction(BinderTransaction transaction, Interactor.Callback<Void> callback);

    /**
     * The members assign the copy's steps in order, one member per step, and the destination is
     * obj.
     */
    void copyTransactionTo(BinderTransaction transaction, BinderObject obj, List<BinderMember> members, Interactor.Callback<BinderTransaction> callback);

    void copyTransactionTo(BinderTransaction transaction, BinderObject obj, Interactor.Callback<BinderTransaction> callback);

    void addAttachmentTo(BinderObject obj, BinderTransaction transaction, BinderFile file, Interactor.Callback<List<BinderReference>> callback);

    void addAttachmentTo(BinderObject obj, BinderTransaction transaction, List<BinderFile> files, Interactor.Callback<List<BinderReference>> callback);

    void deleteAttachment(BinderTransaction transaction, List<BinderReference> binderReferences, Interactor.Callback<Void> callback);
}
