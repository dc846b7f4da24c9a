/*
 * Turns a member-removal callback into a coroutine result, resuming the waiting caller with null
 * whether the request succeeds or fails.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.util.Log
import kotlinx.coroutines.CancellableContinuation

class RemoveMembersCallback(
    private val continuation: CancellableContinuation<Void?>,
    private val presenter: MeetFlowEditPresenterImplNew
) : Interactor.Callback<Void?> {
    override fun onCompleted(response: Void?) {
        continuation.resume(null, null)
    }

    override fun onError(errorCode: Int, message: String) {
        // A failure is only logged, so the caller carries on just as after success.
        Log.e(presenter.logTag, "removeMember errorCode{} message{}", errorCode, message)
        continuation.resume(null, null)
    }
}
