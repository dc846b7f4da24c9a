/*
 * Saves attendee edits on the main dispatcher. It first applies the invites and removals to the
 * meets chosen by the save type, then hands the meet info to the presenter's recurring or normal
 * update. For type 30, every editable meet the presenter finds receives the edits. For type 20,
 * the presenter splits meets into an "edit" list, which gets the same edits, and a "new" list,
 * where a fresh meet is scheduled for each entry and filled with members. All the work runs
 * through the presenter; this class only holds the change lists and picks the path.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.ui.vo.ContactInfo
import com.belrazo.binder.ui.vo.MeetInfo
import com.belrazo.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Applies attendee changes to the affected meets, then saves the meet info. */
internal class LaunchAttendeeChangesLambda(
    private val addInvitees: List<ContactInfo<*>>,
    private val removeMembers: List<BinderMember>,
    private val presenter: MeetFlowEditPresenterImplNew,
    private val type: Int,
    private val meetInfo: MeetInfo,
    private val contacts: List<ContactInfo<*>>
) {

    /**
     * Returns as soon as the coroutine is launched, so the caller cannot wait for the save;
     * cancelling the given scope cancels it.
     */
    operator fun invoke(scope: CoroutineScope) {
        scope.launch(Dispatchers.Main) {
            applyAttendeeChanges()
            // This runs only after every suspending call in applyAttendeeChanges has returned, so
            // the info update follows the member changes.
            if (presenter.binder.isRecurringMeet) {
                presenter.updateRecurringMeetInfo(
                    meetInfo,
                    contacts,
                    addInvitees,
                    removeMembers,
                    type
                )
            } else {
                presenter.updateNormalMeetInfo(meetInfo, contacts, addInvitees, removeMembers)
            }
        }
    }

    /** Removes and invites attendees on the meets touched by the save type. */
    private suspend fun applyAttendeeChanges() {
        // With nothing to add or remove, no progress is shown and no meets are looked up.
        if (addInvitees.isEmpty() && removeMembers.isEmpty()) {
            return
        }
        Log.d(
            presenter.logTag,
            "attendee change: addInvitees = {},  removeMembers = {}",
            addInvitees,
            removeMembers
        )
        // Any other type value skips the attendee changes entirely, but invoke still runs the info
        // update.
        when (type) {
            // all meets of the series
            30 -> {
                presenter.view?.showProgress()
                Log.d(presenter.logTag, "type == Constants.RecurringMeetSaveType.TYPE_ALL_MEET")
                val editMeetList = presenter.findEditableMeets()
                Log.d(presenter.logTag, "editMeetList ={}", editMeetList)
                // A null lookup ends only this method; invoke still goes on to the info update.
                editMeetList ?: return
                for (binder in editMeetList) {
                    applyEditChanges(binder)
                }
            }
            // this and the following meets
            20 -> {
                presenter.view?.showProgress()
                val map = presenter.splitNewAndEditMeets()
                Log.d(
                    presenter.logTag,
                    "type == Constants.RecurringMeetSaveType.TYPE_THIS_AND_FOLLOWING_MEET"
                )
                map ?: return

                // dispose edit changes for edit list
                val editMeetList = map["edit"]
                Log.d(presenter.logTag, "editMeetList ={}", editMeetList)
                // A missing "edit" entry is skipped without returning, unlike a missing "new"
                // entry below.
                editMeetList?.forEach { binder -> applyEditChanges(binder) }

                // dispose new changes for new list
                val newMeetList = map["new"]
                Log.d(presenter.logTag, "newMeetList ={}", newMeetList)
                newMeetList ?: return
                for (binder in newMeetList) {
                    val info = presenter.getMeetInfoByMeetBinder(binder)
                    // The non-null assertion throws if scheduling returns null, which ends the
                    // launched coroutine before the info update.
                    val binder_ = presenter.scheduleMeetNew(info)
                    presenter.inviteMembersToNewMeet(
                        binder,
                        binder_!!,
                        addInvitees,
                        removeMembers
                    )
                    // Called once for each new meet, after its invites, with the original binder
                    // from the split.
                    presenter.setPreviousMeetDateAsRepeatEndDateForOriginalRecurringMeet(binder)
                }
            }
        }
    }

    /**
     * Removals are applied before invitations, and each step is skipped when its list is empty;
     * the invite receives a copy of addInvitees.
     */
    private suspend fun applyEditChanges(binder: UserBinder) {
        if (removeMembers.isNotEmpty()) {
            presenter.removeMembers(binder, removeMembers)
        }
        if (addInvitees.isNotEmpty()) {
            presenter.inviteMembers2(binder, addInvitees.toList(), false, false)
        }
    }
}
