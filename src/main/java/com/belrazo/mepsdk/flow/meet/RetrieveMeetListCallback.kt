/*
 * Adapts the meet-list callback to a coroutine, resuming the waiting caller with the binders the
 * call returns.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.interactor.Interactor
import kotlinx.coroutines.CancellableContinuation

class RetrieveMeetListCallback(private val continuation: CancellableContinuation<Collection<UserBinder>>)
    : Interactor.Callback<Collection<UserBinder>> {
    override fun onCompleted(response: Collection<UserBinder>) {
        continuation.resume(response, null)
    }

    override fun onError(errorCode: Int, message: String) {
        // An error cancels the continuation, so the suspended caller gets a CancellationException
        // rather than a list.
        continuation.cancel()
    }

}
