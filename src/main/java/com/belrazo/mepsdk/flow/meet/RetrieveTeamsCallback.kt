/*
 * Hands the member list from a team query back to the suspended coroutine that issued it.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.interactor.Interactor
import kotlinx.coroutines.CancellableContinuation

class RetrieveTeamsCallback(private val continuation: CancellableContinuation<List<BinderMember>>)
    : Interactor.Callback<List<BinderMember>> {
    override fun onCompleted(response: List<BinderMember>) {
        continuation.resume(response, null)
    }

    override fun onError(errorCode: Int, message: String?) {
        // On error the continuation is cancelled, so the caller ends with a CancellationException.
        continuation.cancel()
    }

}
