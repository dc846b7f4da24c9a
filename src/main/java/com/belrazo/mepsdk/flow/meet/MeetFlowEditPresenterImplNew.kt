/*
 * Lets a user edit one occurrence, or one occurrence and those after it, of a recurring meet by
 * splitting the series into the original and a newly scheduled meet. onDataReady fills two lists:
 * every meet sharing the series' original session key, and the meets from today's midnight through
 * 30 days after the current meet's start. For the two split select types, updateRecurringMeetInfo
 * runs an IO coroutine. It tags the series, schedules the new meet, ends the original rule before
 * the neighbouring occurrence, copies members across, then deletes or updates the current meet. A
 * Main coroutine waits for it, reloads both lists and closes the view. Each interactor callback is
 * wrapped in suspendCancellableCoroutine; some errors resume with null so the flow goes on, others
 * cancel and stop the calling coroutine.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.entity.UserObject
import com.belrazo.binder.model.entity.UserTeam
import com.belrazo.binder.model.interactor.BinderInteractor
import com.belrazo.binder.model.interactor.BinderInteractorImpl
import com.belrazo.binder.model.interactor.Interactor
import com.belrazo.binder.model.interactor.MeetsInteractor
import com.belrazo.binder.model.vo.InviteesVO
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.util.BinderUtil
import com.belrazo.binder.ui.util.UserCapUtil
import com.belrazo.binder.ui.vo.ContactInfo
import com.belrazo.binder.ui.vo.MeetInfo
import com.belrazo.core.MEPCoreManager
import com.belrazo.isdk.util.TextUtils
import com.belrazo.mepsdk.util.MEPMeetUtil
import com.belrazo.util.Log
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref

class MeetFlowEditPresenterImplNew : MeetFlowEditPresenterImpl() {
    val logTag = "MeetFlowEditPresenterImpl"
    /**
     * Every meet of the series as fetchAllMeetsHasSameMeetTag returned it. It stays null until
     * onDataReady's coroutine runs, and it is null when the binder has no original session key or
     * the fetch fails.
     */
    var mSameTagOriginalMeetList: List<UserBinder>? = null
    /**
     * Meets from retrieveMeetListInOneMonth. Their order decides the neighbours picked in
     * updateRecurringMeetInfo and the value of findPositionInRecurringMeet, both found with
     * indexOf(binder).
     */
    var mSameTagMeetList: List<UserBinder>? = null

    // Orders meets by their scheduled start time
    internal val comparator: Comparator<UserBinder> = object : Comparator<UserBinder> {
        // Compares the Long start times in ascending order. Equal start times return 0, and
        // because Collections.sort is stable, such meets keep their insertion order.
        override fun compare(first: UserBinder, second: UserBinder): Int {
            return first.scheduledStartTime.compareTo(second.scheduledStartTime)
        }
    }

    /**
     * Midnight of the current day in the default time zone, used as the lower bound of the
     * one-month window. A call at 15:42 returns that day's 00:00:00.000.
     */
    private fun getTodayStartMillis(): Long {
        val instance = Calendar.getInstance()
        instance.time = Date()
        instance[Calendar.HOUR_OF_DAY] = 0
        instance[Calendar.MINUTE] = 0
        instance[Calendar.SECOND] = 0
        instance[Calendar.MILLISECOND] = 0
        return instance.timeInMillis
    }

    /**
     * Both fetches run one after the other in the same coroutine. If the window fetch fails it
     * cancels the continuation, so mSameTagMeetList keeps its old value while the series list has
     * already been replaced.
     */
    override fun onDataReady() {
        MainScope().launch {
            launch(Dispatchers.Main) {
                // toMutableList stores a new list. A null result, meaning no original session key
                // or a failed fetch, leaves the field null.
                mSameTagOriginalMeetList = fetchAllMeetsHasSameMeetTag()?.toMutableList()
                mSameTagMeetList = retrieveMeetListInOneMonth().toMutableList()
            }
        }
    }

    // Editable meets of the series, taken from the original list, without the current meet.
    fun findEditableMeets(): List<UserBinder>? {
        // With no series data there is nothing to compare against, so callers get null rather than
        // an empty list.
        if (mSameTagOriginalMeetList.isNullOrEmpty()) {
            return null
        }
        // The map is keyed by sessionKey and keeps first-insertion order: window meets come first
        // in window order, then the remaining series meets in series order. A repeated key
        // overwrites in place.
        val editableMeets = LinkedHashMap<String, UserBinder>()
        // Series keys not yet handled through the window list; each one handled below is removed
        // from it.
        val restSessionKeys = mSameTagOriginalMeetList!!.map { it.sessionKey }.toMutableList()
        val sameTagOriginalMeetMap = mSameTagOriginalMeetList!!.associateBy { it.sessionKey }
        mSameTagMeetList?.forEach {
            if (BinderUtil.canEditMeet(it)) {
                // Stores the series copy, not the window copy, under the key. The !! requires
                // every editable window meet to also be in the series map.
                editableMeets[it.sessionKey] = sameTagOriginalMeetMap[it.sessionKey]!!
                restSessionKeys.remove(it.sessionKey)
            }
        }
        // Series meets outside the window are checked on their own series copy. For example, with
        // series A,B,C,D, window B,C editable and D editable, the result is B,C,D before the
        // current meet is dropped.
        restSessionKeys.forEach {
            if (BinderUtil.canEditMeet(sameTagOriginalMeetMap[it])) {
                editableMeets[it] = sameTagOriginalMeetMap[it]!!
            }
        }
        // The current meet is excluded by session key, not by object equality.
        return editableMeets.values.toList().filter { it.sessionKey != binder.sessionKey }
    }

    // Splits the editable meets after the current one into those still equal to their
    // original ("edit") and the others ("new").
    fun splitNewAndEditMeets(): Map<String, List<UserBinder>>? {
        // Same precondition as findEditableMeets: no series, no split.
        if (mSameTagOriginalMeetList.isNullOrEmpty()) {
            return null
        }
        val editList = LinkedHashMap<String, UserBinder>()
        val newList = LinkedHashMap<String, UserBinder>()
        // Maps each key to its series copy; for a duplicated key the last one wins.
        val sameTagOriginalMeetMap = mSameTagOriginalMeetList!!.map { it.sessionKey to it }.toMap()
        if (mSameTagMeetList != null) {
            // Works on a copy of the window list without the current meet, so the field itself is
            // not changed.
            val sameTagMeetList = mSameTagMeetList!!
                .filter { it.sessionKey != binder.sessionKey }.toMutableList()

            // contains uses UserBinder equality. A series meet equal to a window meet is not added
            // twice, but one that differs from the window copy with the same key is added as a
            // second entry.
            for (sameTagOriginalMeet in mSameTagOriginalMeetList!!) {
                if (!sameTagMeetList.contains(sameTagOriginalMeet))
                    sameTagMeetList += sameTagOriginalMeet
            }

            // Sorting by start time makes both result lists come out in chronological order.
            Collections.sort(sameTagMeetList, comparator)
            sameTagMeetList.forEach { meet->
                if (BinderUtil.canEditMeet(meet) && (meet.scheduledStartTime > binder.scheduledStartTime)) {
                    // A meet equal to its series copy counts as "edit". Any other meet counts as
                    // "new" only if its key is not listed yet. For example, if key K has a changed
                    // window copy at 10:00 and the equal series copy at 11:00, K lands in "new"
                    // first and then also in "edit".
                    if (sameTagOriginalMeetMap[meet.sessionKey]!! == meet) {
                        editList[meet.sessionKey] = meet
                    } else {
                        if (newList[meet.sessionKey] == null && editList[meet.sessionKey] == null)
                            newList[meet.sessionKey] = meet
                    }
                }
            }
        }

        // The map always holds both keys, "new" then "edit". Both lists are empty when the window
        // list is null.
        val map = LinkedHashMap<String, List<UserBinder>>()
        map["new"] = newList.values.toList()
        map["edit"] = editList.values.toList()
        return map
    }

    /**
     * Resumes with null both when binderObject has no original session key and on error, so
     * callers cannot tell the two apart.
     */
    internal suspend fun fetchAllMeetsHasSameMeetTag(): Collection<UserBinder>? {
        return suspendCancellableCoroutine<Collection<UserBinder>?> { continuation->
            if (TextUtils.isEmpty(binderObject.originalSessionKey)) {
                continuation.resume(null, null)
            } else {
                Log.d(logTag, "fetchAllMeetsHasSameMeetTag")
                meetsInteractor.fetchAllMeetsHasSameMeetTag(binderObject.originalSessionKey, object :Interactor.Callback<Collection<UserBinder>> {
                    override fun onError(errorCode: Int, message: String) {
                        Log.d(logTag, "fetchAllMeetsHasSameMeetTag onError{}", message)
                        continuation.resume(null, null)
                    }

                    override fun onCompleted(response: Collection<UserBinder>) {
                        Log.d(logTag, "fetchAllMeetsHasSameMeetTag onCompleted")
                        continuation.resume(response, null)
                    }
                })
            }
        }
    }

    /**
     * Covers today's midnight through getEndTime. On error it reports to the view and cancels the
     * continuation, so the awaiting coroutine stops at this call instead of getting a value.
     */
    internal suspend fun retrieveMeetListInOneMonth(): Collection<UserBinder>{
        return suspendCancellableCoroutine<Collection<UserBinder>> { continuation ->
            meetsInteractor.retrieveMeetList(getTodayStartMillis(), getEndTime(), object : Interactor.Callback<Collection<UserBinder>> {
                override fun onCompleted(response: Collection<UserBinder>) {
                    continuation.resume(response, null)
                }

                override fun onError(errorCode: Int, message: String?) {
                    view.onError(errorCode, message)
                    continuation.cancel()
                }
            })
        }
    }

    /**
     * indexOf uses equality and gives -1 when the binder is not in the list; 0 is returned only
     * when the list is null.
     */
    override fun findPositionInRecurringMeet(): Int {
        return mSameTagMeetList?.indexOf(binder) ?: 0
    }

    /**
     * Upper bound of the window: 30 calendar days after the current meet's start, at the last
     * millisecond of that day. A meet at 10:00 on day D gives 23:59:59.999 on day D+30, and
     * Calendar rolls across month ends.
     */
    fun getEndTime(): Long {
        val instance = Calendar.getInstance()
        instance.timeInMillis = binder.scheduledStartTime
        instance.add(Calendar.DATE, 30)
        instance[Calendar.HOUR_OF_DAY] = 23
        instance[Calendar.MINUTE] = 59
        instance[Calendar.SECOND] = 59
        instance[Calendar.MILLISECOND] = 999
        return instance.timeInMillis
    }

    override fun updateRecurringMeetInfo(meetInfo: MeetInfo?,
                                                  invitees: List<ContactInfo<*>>?,
                                                  addInvitees: List<ContactInfo<*>>,
                                                  removeMembers: List<BinderMember>,
                                                  selectType: Int) {
        deleting = false
        // Only these two select types take the split path below.
        if (selectType != MeetsInteractor.SELECT_THISMEETS && selectType != MeetsInteractor.SELECT_THISANDFOLLOWINGMEET) {
            // All meetings: the series itself is updated (no new meet, no earlier occurrence needed)
            super.updateRecurringMeetInfo(meetInfo, invitees, addInvitees, removeMembers, selectType)
            return
        }
        // Without a binder or a meets interactor, the method returns silently and the view is not
        // closed.
        if (binder == null || meetsInteractor == null) {
            return
        }
        if (meetInfo == null) {
            return
        }
        // The duration passed is in milliseconds; for example, 10:00 to 11:30 passes 5,400,000. A
        // true result stops the update before any coroutine starts.
        if (UserCapUtil.checkSessionDurationLimitation(meetInfo.endDate.time - meetInfo.startDate.time)) return

        // Two sibling coroutines are launched: the IO job does the server calls in order, and the
        // Main job waits for it and then refreshes.
        MainScope().launch {
            val updateJob = launch(Dispatchers.IO) {
                // new meet after this meet
                updateOriginalSessionKey()
                // Null comes back when the duration limit is hit or scheduling fails; the job then
                // ends without touching the original series.
                val newMeetBinder = scheduleMeetNew(meetInfo)
                if (newMeetBinder == null) {
                    Log.d(logTag, "updateRecurringMeetInfo scheduled new meet fail")
                    return@launch
                }
                // Check the data set to get first meet is modified or last meet is deleted
                val firstModifiedOrLastDeleted =
                        if (selectType == MeetsInteractor.SELECT_THISMEETS) {
                            binder
                        } else {
                            mSameTagMeetList?.getOrNull(mSameTagMeetList!!.indexOf(this@MeetFlowEditPresenterImplNew.binder) + 1)
                                ?: return@launch
                        }
                // The meet before the current one in the window list gives the date where the
                // original rule ends. When the current meet is at index 0, getOrNull(-1) is null
                // and the job ends here.
                val lastUnmodified = mSameTagMeetList?.getOrNull(mSameTagMeetList!!.indexOf(this@MeetFlowEditPresenterImplNew.binder) - 1)
                    ?: return@launch

                // Change original recurring meet's rRule to the dates before the next recurring meet
                setPreviousMeetDateAsRepeatEndDateForOriginalRecurringMeet(lastUnmodified!!)

                // Invite the members of firstModifiedOrLastDeleted, without the removed ones, to the new recurring meet
                inviteMembersToNewMeet(firstModifiedOrLastDeleted!!, newMeetBinder, addInvitees, removeMembers)

                // By this point the original series has been cut short and the new meet has its
                // members, so only the current meet remains to be handled.
                if (selectType == MeetsInteractor.SELECT_THISMEETS) {

                    // If the start date is changed, do delete and recreate, so it won't be in its original position
                    if (meetInfo.startDate.time != binder?.scheduledStartTime) {
                        // The start times are compared in milliseconds; an unchanged start skips
                        // the delete and only updates the meet in place.
                        deleteRecurringMeet(selectType)
                    }

                    // Update the current meet itself
                    super.updateRecurringMeetInfo(meetInfo, invitees, addInvitees, removeMembers, selectType)
                } else if (selectType == MeetsInteractor.SELECT_THISANDFOLLOWINGMEET) {
                    // Deletes this occurrence and the following ones from the original series.
                    deleteRecurringMeet(selectType)

                    // The current meet is updated as a normal meet only when its new start is at
                    // or after the start of the following meet. Nobody is removed, because removed
                    // members were already left out when members were copied to the new meet.
                    if (meetInfo.startDate.time >= firstModifiedOrLastDeleted.scheduledStartTime) {
                        super.updateNormalMeetInfo(meetInfo, invitees, addInvitees, emptyList())
                    }
                }
            }
            // This block is a sibling of the IO launch above, started in the same MainScope, and
            // waits for it to finish.
            launch(Dispatchers.Main) {
                // join returns whether the IO job completed, returned early or was cancelled, so
                // the lists are always reloaded after the server changes.
                updateJob.join()
                // Refresh the meets of the series and close the view
                mSameTagOriginalMeetList = fetchAllMeetsHasSameMeetTag()?.toMutableList()
                mSameTagMeetList = retrieveMeetListInOneMonth().toMutableList()
                // onClose is reached only when the window fetch succeeds, because that fetch
                // cancels this coroutine on error.
                view.onClose()
            }
        }
    }

    /**
     * When the binder has no original session key, creates the unique tag API_originalSessionKey
     * with the current session key, so this meet becomes the series' reference. On error it
     * reports and cancels; if a key already exists it resumes at once.
     */
    internal suspend fun updateOriginalSessionKey() =
        suspendCancellableCoroutine<Void?> {
            if (TextUtils.isEmpty(binderObject.originalSessionKey)) {
                Log.d(logTag, "updateOriginalSessionKey")
                val map = HashMap<String, String>()
                map["API_originalSessionKey"] = binder.sessionKey
                binderInteractor?.createUniqueTags(map, object : Interactor.Callback<Void> {
                    override fun onError(errorCode: Int, message: String) {
                        Log.d(logTag, "updateOriginalSessionKey onError {}", message)
                        view?.onError(errorCode, message)
                        it.cancel()
                    }

                    override fun onCompleted(response: Void?) {
                        Log.d(logTag, "updateOriginalSessionKey onCompleted")
                        it.resume(response, null)
                    }
                })
            } else {
                it.resume(null, null)
            }
        }

    /**
     * Loads the given meet into a separate interactor, keeps only the members and teams whose ids
     * appear in membersToRemove, removes them and cleans up. It returns early when loading yields
     * null.
     */
    internal suspend fun removeMembers(modifiedOrLastUnmodifiedMeet: UserBinder, membersToRemove: List<BinderMember>) {
        Log.d(logTag, "removeMembers Start")
        val binderInteractor = loadMeet(modifiedOrLastUnmodifiedMeet) ?: return
        // Get member before modification or deletion
        val removeMembersID = membersToRemove.map { if (it.isTeam) it.teamId else it.userId }.toMutableList()
        val modifiedOrLastUnmodifiedMeetMembers = retrieveMembers(binderInteractor).filter {
            removeMembersID.contains(it.userId)
        }
        val modifiedOrLastUnmodifiedMeetTeams = retrieveTeams(binderInteractor).filter {
            removeMembersID.contains(it.teamId)
        }
        val filterMembers = modifiedOrLastUnmodifiedMeetMembers.plus(modifiedOrLastUnmodifiedMeetTeams)
        // Remove modified or last unmodified recurring meet from it members
        removeMembers(binderInteractor, filterMembers)
        binderInteractor.cleanup()
        Log.d(logTag, "removeMembers End")
    }

    /**
     * Copies the membership of an existing occurrence, minus the removed members, to the new meet,
     * then adds the newly chosen invitees. The loaded interactor is cleaned up at the end.
     */
    internal suspend fun inviteMembersToNewMeet(modifiedOrLastUnmodifiedMeet: UserBinder, newMeet: UserBinder,
                                               newMembers: List<ContactInfo<*>>, removeMembers: List<BinderMember>) {
        Log.d(logTag, "inviteMembersToNewMeet Start")
        val binderInteractor = loadMeet(modifiedOrLastUnmodifiedMeet) ?: return
        // Get member before modification or deletion
        val removeMembersID = removeMembers.map { if (it.isTeam) it.teamId else it.userId }.toMutableList()
        val modifiedOrLastUnmodifiedMeetMembers = retrieveMembers(binderInteractor).filter {
            // Members who joined through a team are left out, because the team itself is invited
            // below.
            !removeMembersID.contains(it.userId) && !it.isFromTeam
        }
        val modifiedOrLastUnmodifiedMeetTeams = retrieveTeams(binderInteractor).filter {
            !removeMembersID.contains(it.teamId)
        }
        val inviteMembers = modifiedOrLastUnmodifiedMeetMembers.plus(modifiedOrLastUnmodifiedMeetTeams)
        val oldAcceptInvitees = ArrayList<ContactInfo<UserObject>>()
        val oldPendingInvitees = ArrayList<ContactInfo<UserObject>>()
        // Non-team members who are enabled and not the current user count as pending when status
        // is not 0 and rsvpStatus is not 10, and as accepted otherwise. Teams are always pending;
        // disabled users and the current user are dropped. For example, status 0 is accepted,
        // status 2 with rsvpStatus 10 is accepted, and status 2 with rsvpStatus 3 is pending.
        for (member in inviteMembers) {
            if (!member.isTeam && !member.isDisabled && !member.isMyself) {
                if (member.status != 0 && member.rsvpStatus != 10) {
                    oldPendingInvitees.add(ContactInfo.wrap(member))
                } else {
                    oldAcceptInvitees.add(ContactInfo.wrap(member))
                }
            } else if (member.isTeam) {
                oldPendingInvitees.add(ContactInfo.wrap(member))
            }
        }
        Log.d(logTag, "inviteMembersToNewMeet oldAcceptInvitees = {}", oldAcceptInvitees)
        Log.d(logTag, "inviteMembersToNewMeet oldPendingInvitees = {}", oldPendingInvitees)
        Log.d(logTag, "inviteMembersToNewMeet newInvitees = {}", newMembers)

        // Invite old members to new meet
        if (oldAcceptInvitees.isNotEmpty()) {
            // Accepted members are invited directly and pending ones are not, but neither group is
            // notified; only the new invitees below get a notification.
            inviteMembers2(newMeet, oldAcceptInvitees, true, true)
        }
        if (oldPendingInvitees.isNotEmpty()) {
            inviteMembers2(newMeet, oldPendingInvitees, false, true)
        }
        // Invite new members to new meet
        if (newMembers.isNotEmpty()) {
            inviteMembers2(newMeet, newMembers, false, false)
        }
        // Releases the interactor created by loadMeet; calling cleanup on the presenter's own
        // interactor would be wrong.
        binderInteractor.cleanup()
        Log.d(logTag, "inviteMembersToNewMeet End")
    }

    /**
     * Splits invitees into user, email, phone and team id lists for one inviteToMeet call. On
     * error it reports to the view but still resumes, so a failed invite does not stop the update
     * flow.
     */
    internal suspend fun inviteMembers2(binder: UserBinder, addInvitees: List<ContactInfo<*>>,
                               directly: Boolean, skipNotification: Boolean) =
            suspendCancellableCoroutine<Void?> { continuation ->
        Log.d(logTag, "inviteMembers addInvitees = {}, directly = {}, skipNotification = {}",
                addInvitees, directly, skipNotification)
        val emails = ArrayList<String>()
        val users = ArrayList<String>()
        val teams = ArrayList<String>()
        val phoneNumbers = ArrayList<String>()

        for (`object` in addInvitees) {
            if (`object`.isMyself) {
                continue
            }
            if (`object`.userObject is UserTeam) {
                val team = `object`.userObject as UserTeam
                teams.add(team.teamId)
            } else if (`object`.userObject is BinderMember && (`object`.userObject as BinderMember).isTeam) {
                teams.add((`object`.userObject as BinderMember).team.teamId)
            } else if (`object`.userObject is BinderMember && (`object`.userObject as BinderMember).isDisabled) {
                continue
            } else {
                val email = `object`.email
                val userId = `object`.userId
                val phoneNumber = `object`.phoneNum
                // Picks the first non-empty field in the order userId, email, phone number. An
                // entry with only an email and a phone number is invited by email, and one with
                // none of the three is skipped.
                if (!android.text.TextUtils.isEmpty(userId)) {
                    users.add(userId)
                } else if (!android.text.TextUtils.isEmpty(email)) {
                    emails.add(email)
                } else if (!android.text.TextUtils.isEmpty(phoneNumber)) {
                    phoneNumbers.add(phoneNumber)
                }
            }
        }
        val invitees = InviteesVO()
        invitees.emails = emails
        invitees.userIds = users
        invitees.teamIds = teams
        invitees.phoneNumbers = phoneNumbers
        meetsInteractor.inviteToMeet(binder, null, invitees, directly, skipNotification, null,
            object : Interactor.Callback<Void?> {
            override fun onError(errorCode: Int, message: String?) {
                view?.onError(errorCode, message)
                continuation.resume(null, null)
            }

            override fun onCompleted(response: Void?) {
                Log.d(logTag, "inviteMembers onCompleted")
                continuation.resume(response, null)
            }
        })
    }

    /**
     * Ends the original series just before the split. The end date is the last second of the meet
     * date before lastUnmodifiedMeet, or the previous day when that is unavailable. That date is
     * written into the parsed rule, with the end type set to 5, and saved back. Errors are
     * reported but resumed, so the flow goes on.
     */
    internal suspend fun setPreviousMeetDateAsRepeatEndDateForOriginalRecurringMeet(lastUnmodifiedMeet: UserBinder) =
        suspendCancellableCoroutine<Void?> {continuation ->
            var lastMeetDateTime = MEPMeetUtil.getPreviousMeetDateTimeWithLaseSecond(lastUnmodifiedMeet)
            if (lastMeetDateTime == null) {
                lastMeetDateTime = MEPMeetUtil.getPreviousDayDateTime(lastUnmodifiedMeet)
            }
            val icalFactory = ApplicationDelegate.getInstance().icalFactory
            // The rule is parsed and then serialized again, so only its end date and end type
            // change.
            val rr = icalFactory.provider.fromRRule(lastUnmodifiedMeet.rRule)
            rr.setEndDate(lastMeetDateTime)
            rr.endType = 5
            val rRule = icalFactory.provider.toRRule(rr)


            // Topic, times and other settings come from the original recurring meet, so updateMeet
            // sends them back unchanged apart from the new rRule.
            val oldMeetBinder = lastUnmodifiedMeet.originalRecurringMeet
            val oldMeetInfo = getMeetInfoByMeetBinder(oldMeetBinder)

            oldMeetInfo.rRule = rRule
            meetsInteractor.updateMeet(lastUnmodifiedMeet, lastUnmodifiedMeet.originalBinderId, oldMeetInfo.topic,
                    oldMeetInfo.startDate.time,
                    oldMeetInfo.endDate.time,
                    oldMeetInfo.timeZone,
                    oldMeetInfo.agenda,
                    oldMeetInfo.isAutoRecordingEnabled,
                    oldMeetInfo.rRule,
                    oldMeetInfo.exDates,
                    false, true, oldMeetInfo.isHostVideoOn,
                    oldMeetInfo.isParticipantVideoOn,
                    oldMeetInfo.reminder, oldMeetInfo.isHostMuteParticipantOn, object : Interactor.Callback<UserBinder> {
                override fun onError(errorCode: Int, message: String?) {
                    Log.d(logTag, "setPreviousMeetDateAsRepeatEndDateForOriginalRecurringMeet: %%%: onError")
                    view?.onError(errorCode, message)
                    continuation.resume(null, null)
                }

                override fun onCompleted(response: UserBinder?) {
                    Log.d(logTag, "setPreviousMeetDateAsRepeatEndDateForOriginalRecurringMeet: %%%: onCompleted")
                    continuation.resume(null, null)
                }
            })
        }

    /**
     * Copies a meet's settings into a MeetInfo. Auto-recording is read from the presenter's
     * binderInteractor, not from meetBinder, and add-to-calendar is always set.
     */
    internal fun getMeetInfoByMeetBinder(meetBinder: UserBinder) : MeetInfo {
        val meetInfo = MeetInfo()
        meetInfo.topic = meetBinder.name
        meetInfo.agenda = meetBinder.agenda
        meetInfo.startDate = Date(meetBinder.scheduledStartTime)
        meetInfo.endDate = Date(meetBinder.scheduledEndTime)
        meetInfo.rRule = meetBinder.rRule
        meetInfo.timeZone = meetBinder.timezone
        meetInfo.exDates = meetBinder.meetExDate
        meetInfo.setAddToCalendarEnabled(true)
        meetInfo.isParticipantVideoOn = meetBinder.hasParticipantVideoOn()
        meetInfo.isHostVideoOn = meetBinder.hasHostVideoOn()
        meetInfo.isAutoRecordingEnabled = binderInteractor.isMeetAutoRecordingEnabled
        meetInfo.reminder = meetBinder.meetReminderInterval
        meetInfo.isHostMuteParticipantOn = meetBinder.hasHostMuteParticipantOn()
        return meetInfo
    }
    /**
     * Creates the new meet with the edited info, using "1" option flags for video and mute
     * settings plus the series' original session key. Error code 413 shows a generic message and
     * other codes are shown as they come; both resume with null.
     */
    internal suspend fun scheduleMeetNew(meetInfo: MeetInfo) =
        suspendCancellableCoroutine<UserBinder?> { continuation ->
            Log.d(logTag, "scheduleMeetNew")
            if (UserCapUtil.checkSessionDurationLimitation(meetInfo.endDate.time - meetInfo.startDate.time)) {
                continuation.resume(null, null)
            }
            val optionMap = HashMap<String, String>()
            if (!MEPCoreManager.getInstance().aclManager.showMeetVideo()) {
                Log.d(logTag, "schedule: video disabled")
                optionMap["API_disable_video"] = "1"
            }
            if (meetInfo.isHostVideoOn) {
                optionMap["API_host_video_on"] = "1"
            }
            if (meetInfo.isParticipantVideoOn) {
                optionMap["API_participant_video_on"] = "1"
            }
            if (meetInfo.isHostMuteParticipantOn) {
                optionMap["API_mute_participants_upon_entry"] = "1"
            }
            val originalSessionKey = binderObject.originalSessionKey
            optionMap["API_originalSessionKey"] = originalSessionKey
            meetsInteractor.scheduleMeet(meetInfo.topic, meetInfo.startDate.time, meetInfo.endDate.time,
                meetInfo.timeZone, null, meetInfo.agenda, meetInfo.isAutoRecordingEnabled,
                meetInfo.rRule, meetInfo.reminder, optionMap, object : Interactor.Callback<UserBinder> {
                override fun onError(errorCode: Int, message: String) {
                    Log.e(logTag, "schedule onError(), errorCode={}, message={}", errorCode, message)
                    if (errorCode == 413) {
                        view.showSomethingWentWrong()
                    } else {
                        view.onError(errorCode, message)
                    }
                    continuation.resume(null, null)
                }

                override fun onCompleted(meet: UserBinder) {
                    Log.i(logTag, "schedule onCompleted()")
                    continuation.resume(meet, null)
                }
            })
        }

    /**
     * Errors are reported and cancel the awaiting coroutine, which ends inviteMembersToNewMeet or
     * removeMembers at this call.
     */
    private suspend fun retrieveMembers(binderInteractor: BinderInteractor) =
        suspendCancellableCoroutine<List<BinderMember>> { continuation ->
        binderInteractor.retrieveMembers(object : Interactor.Callback<List<BinderMember>> {
            override fun onError(errorCode: Int, message: String?) {
                view.onError(errorCode, message)
                continuation.cancel()
            }

            override fun onCompleted(response: List<BinderMember>) {
                continuation.resume(response, null)
            }
        })
    }

    /**
     * Resumes with the list only when the response is non-null; errors are reported and cancel the
     * awaiting coroutine.
     */
    private suspend fun retrieveTeams(binderInteractor: BinderInteractor) =
        suspendCancellableCoroutine<List<BinderMember>> { continuation ->
            binderInteractor.retrieveTeams(object : Interactor.Callback<List<BinderMember>?> {
                override fun onError(errorCode: Int, message: String?) {
                    view.onError(errorCode, message)
                    continuation.cancel()
                }

                override fun onCompleted(response: List<BinderMember>?) {
                    if (response != null) {
                        continuation.resume(response, null)
                    }
                }
            })
        }


    /**
     * Each call creates its own BinderInteractorImpl, and the caller must clean it up. The
     * continuation and the reference are passed to LoadMeetBinderCallback, which supplies the
     * result.
     */
    private suspend fun loadMeet(userBinder: UserBinder) =
        suspendCancellableCoroutine<BinderInteractor?> { continuation ->
            val binderRef = Ref.ObjectRef<BinderInteractor>()
            binderRef.element = BinderInteractorImpl()
            binderRef.element.init(LoadMeetBinderCallback(continuation, binderRef))
            binderRef.element.load(userBinder, null)
        }

    /**
     * Splits members into user and team id lists by member.id. Success and error both resume, so
     * removal failures do not stop the caller.
     */
    private suspend fun removeMembers(binderInteractor: BinderInteractor, removeMembers: List<BinderMember>) =
        suspendCancellableCoroutine<Void?> {
            val userIds = ArrayList<String>()
            val teamIds = ArrayList<String>()
            for (member in removeMembers) {
                if (member.isTeam) {
                    teamIds.add(member.id)
                } else {
                    userIds.add(member.id)
                }
            }
            binderInteractor.removeMember(userIds, teamIds, object : Interactor.Callback<Void?> {
                override fun onError(errorCode: Int, message: String?) {
                    view.onError(errorCode, message)
                    it.resume(null, null)
                }

                override fun onCompleted(response: Void?) {
                    Log.d(logTag, "removeMembersFromBinder onCompplete")
                    it.resume(null, null)
                }
            })

        }
}
