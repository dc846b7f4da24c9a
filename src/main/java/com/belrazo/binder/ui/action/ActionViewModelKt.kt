/*
 * Holds shared constants and an extension that uploads attachments to a transaction one at a time.
 * createReference takes the next file from the iterator, calls addAttachmentTo, and from that
 * call's callback calls itself again. So only one upload is in flight at a time, and the order
 * follows the iterator. A failed upload is only logged, and the chain goes on. postRunBlock runs
 * once, after the iterator is exhausted, and right away if it was empty.
 */
package com.belrazo.binder.ui.action

import com.belrazo.binder.model.entity.BinderFile
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderReference
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.interactor.TransactionListInteractor
import com.belrazo.util.Log

const val ARG_DEST_BINDER_ID = "dest_binder_id"

const val TAG_SELECT_ASSIGNEE = "fragment_select_assignee"

const val MAX_ATTACHED_FILES = 10

fun TransactionListInteractor.createReference(
    binder: BinderObject,
    transaction: BinderTransaction?,
    iterator: Iterator<BinderFile>,
    postRunBlock: Runnable
) {
    Log.d("ActionViewModel", "createReference: ")
    if (iterator.hasNext()) {
        // transaction must be non-null whenever files remain; an empty iterator never reaches this
        // call.
        addAttachmentTo(binder,
            transaction!!,
            iterator.next(),
            object : Interactor.Callback<List<BinderReference>> {
                override fun onCompleted(references: List<BinderReference>) {
                    Log.d("ActionViewModel", "createReference: success")
                    createReference(binder, transaction, iterator, postRunBlock)
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    Log.e("ActionViewModel", "createReference: errorCode=$errorCode, message=$errorMessage")
                    // Errors do not stop the chain, so a failing file is skipped and postRunBlock
                    // still runs at the end.
                    createReference(binder, transaction, iterator, postRunBlock)
                }
            })
    } else {
        Log.d("ActionViewModel", "createReference: all attachments are created")
        postRunBlock.run()
    }
}
