/*
 * Turns an update callback that yields a UserBinder into a bare coroutine signal: the waiting
 * caller is resumed with null and never sees the updated binder.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.util.Log
import kotlinx.coroutines.CancellableContinuation

class SetPreviousMeetDateCallback(
    private val continuation: CancellableContinuation<Void?>,
    private val presenter: MeetFlowEditPresenterImplNew
) : Interactor.Callback<UserBinder> {
    override fun onCompleted(response: UserBinder?) {
        continuation.resume(null, null)
    }

    override fun onError(errorCode: Int, message: String) {
        // A failure is logged and then handled the same as success.
        Log.e(presenter.logTag, "updateMeetInfo errorCode{} message{}", errorCode, message)
        continuation.resume(null, null)
    }
}
