/*
 * Adapts an interactor callback to a suspended coroutine: error and completion both resume the
 * continuation with null, so the caller proceeds the same way and only the error log records a
 * failure.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.util.Log
import kotlinx.coroutines.CancellableContinuation

internal class InviteMembersCallback(
    private val continuation: CancellableContinuation<Void?>,
    private val presenter: MeetFlowEditPresenterImplNew
) : Interactor.Callback<Void> {

    override fun onError(errorCode: Int, message: String) {
        Log.e(presenter.logTag, "inviteToMeet errorCode{} message{}", errorCode, message)
        continuation.resume(null, null)
    }

    override fun onCompleted(response: Void?) {
        continuation.resume(null, null)
    }
}
