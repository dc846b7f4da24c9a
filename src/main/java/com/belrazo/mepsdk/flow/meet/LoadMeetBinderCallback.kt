package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.interactor.BinderInteractor
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Bridges a binder load into a suspended coroutine. The caller gets whatever binderRef holds when
 * the load reports success, so binderRef.element must be set before that point.
 */
class LoadMeetBinderCallback(
    private val continuation: CancellableContinuation<BinderInteractor?>,
    private val binderRef: Ref.ObjectRef<BinderInteractor>
) : BinderInteractor.OnBinderCallback {

    // An error response that carries a READY state reports a load success first, so the error
    // resumes only a caller that is still waiting. That caller gets no interactor to clean up, so
    // the failed subscription is dropped here and no later push can resume it again.
    override fun onBinderLoadError(errorCode: Int, message: String?) {
        if (continuation.isActive) {
            binderRef.element.cleanup()
            continuation.resume(null, null)
        }
    }

    override fun onBinderLoadFailed(errorCode: Int, message: String?) {
        if (continuation.isActive) {
            binderRef.element.cleanup()
            continuation.resume(null, null)
        }
    }

    override fun onBinderLoadSuccess(isOffline: Boolean) {
        // The isOffline flag is not passed on, so an offline load resumes the caller the same way
        // as an online one.
        continuation.resume(binderRef.element, null)
    }

    override fun onBinderUpToDate() {
    }

    override fun onBinderUpToDateFailed(errorCode: Int, message: String?) {
    }

    override fun onBinderUpdated() {
    }

    override fun onBinderDeleted() {
    }

    override fun onBinderMembersCreated(members: MutableList<BinderMember>?) {
    }

    override fun onBinderMembersUpdated(members: MutableList<BinderMember>?) {
    }

    override fun onBinderMembersDeleted(members: MutableList<BinderMember>?) {
    }

    override fun onBinderMemberTyping(member: BinderMember?, ts: Long) {
    }

    override fun onBinderRSVPUpdated() {
    }

    override fun onBinderRoutingStatusUpdated() {
    }

    override fun onUserEnterBinder(status: BinderInteractor.ReadStatus?) {
    }

    override fun onBinderThumbnailUpdated() {
    }
}
