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

    override fun onBinderLoadError(errorCode: Int, message: String?) {
    }

    override fun onBinderLoadFailed(errorCode: Int, message: String?) {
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
