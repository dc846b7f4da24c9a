/*
 * Tracks membership changes for one binder and the outcome of inviting a backup user, publishing
 * both through LiveData. subscribeBinderListener registers the private callback with the
 * interactor and then loads the binder. Once loading succeeds, the callback subscribes to member
 * events. Created or deleted member lists are written to their own LiveData and also to
 * binderMembersChangedState. onCleared releases the interactor when the view model goes away.
 */
package com.belrazo.binder.ui.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.interactor.BinderInteractor
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.vo.InviteesVO
import com.belrazo.mepsdk.data.DataState
import com.belrazo.util.Log

class BinderViewModel(application: Application, val binderInteractor: BinderInteractor) : AndroidViewModel(application) {
    val inviteMemberState = MutableLiveData<DataState<Boolean>>()
    val binderMembersCreatedState = MutableLiveData<List<BinderMember>?>()
    val binderMembersDeletedState = MutableLiveData<List<BinderMember>?>()
    val binderMembersChangedState = MutableLiveData<List<BinderMember>?>()

    /**
     * Only member creation, member deletion and load success act here; the other events are
     * ignored. Values are set with setValue, which LiveData accepts only on the main thread, so
     * the interactor must call these methods there.
     */
    private val binderCallback = object : BinderInteractor.OnBinderCallback {
        override fun onBinderRSVPUpdated() {
        }

        override fun onBinderMembersCreated(members: List<BinderMember>) {
            Log.d(TAG, "onBinderMembersCreated()")
            binderMembersCreatedState.value = members
            // The combined stream gets the same list as the specific one, so an observer of it
            // cannot tell an addition from a removal.
            binderMembersChangedState.value = members
        }

        override fun onBinderMembersUpdated(members: List<BinderMember>) {
        }

        override fun onBinderMembersDeleted(members: List<BinderMember>) {
            binderMembersDeletedState.value = members
            binderMembersChangedState.value = members
        }

        override fun onBinderThumbnailUpdated() {
        }

        override fun onBinderDeleted() {
        }

        override fun onBinderUpdated() {
        }

        override fun onBinderLoadSuccess(upToDate: Boolean) {
            // Member subscription starts after every successful load, whatever upToDate reports.
            binderInteractor.subscribeMembers(null)
        }

        override fun onBinderRoutingStatusUpdated() {
        }

        override fun onBinderUpToDate() {
        }

        override fun onBinderUpToDateFailed(code: Int, message: String) {
        }

        override fun onBinderLoadError(code: Int, message: String) {
        }

        override fun onBinderLoadFailed(code: Int, message: String) {
        }

        override fun onUserEnterBinder(status: BinderInteractor.ReadStatus?) {
        }

        override fun onBinderMemberTyping(binderMember: BinderMember, timestamp: Long) {
        }
    }

    fun inviteBackupUser(userId: String) {
        Log.d(TAG, "inviteBackupUser(), userId=${userId}")
        val invitees = InviteesVO()
        invitees.userIds = listOf(userId)
        // Observers see REQUESTING first, then FAILED with the error code and message, or
        // COMPLETED, depending on which callback the interactor invokes.
        inviteMemberState.value = DataState(DataState.State.REQUESTING)
        binderInteractor.inviteMembers(invitees, 200, null, false,false,true,object : Interactor.Callback<Void> {
            override fun onError(errorCode: Int, message: String?) {
                Log.e(TAG,"inviteBackupUser() onError, errorCode=${errorCode}, message=${message}")
                inviteMemberState.value = DataState(DataState.State.FAILED, errorCode, message)
            }

            override fun onCompleted(response: Void?) {
                Log.d(TAG,"inviteBackupUser() onCompleted")
                inviteMemberState.value = DataState(DataState.State.COMPLETED)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        binderInteractor.cleanup()
    }

    fun subscribeBinderListener(binderId: String) {
        // The callback is registered before load so that the load results reach it.
        binderInteractor.init(binderCallback, null)
        binderInteractor.load(binderId, null)
    }

    companion object {
        const val TAG = "BinderViewModel"
    }
}
