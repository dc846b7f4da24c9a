/*
 * Wraps a UserBinder so that a meet can be shown as a Timeline item. Each property reads its
 * binder field through lazy, so the value is read on first access and kept for the life of the
 * wrapper. The mutable type field holds one of the TYPE_ constants and records which timeline list
 * the wrapper is in. Derived values such as reminderTime, isDismissed and canAccept combine these
 * cached fields.
 */
package com.belrazo.mepsdk.timeline

import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.ui.util.UserNameUtil
import kotlin.math.min

/**
 * 用于在Timeline中显示Meet item
 */
class MeetWrapper(userBinder: UserBinder) : BinderWrapper(userBinder) {
    companion object {
        const val TYPE_REMIND = 0
        const val TYPE_ONGOING = 1
        const val TYPE_INVITE = 2
        const val TYPE_EXPAND = 3

        @JvmStatic
        fun from(userBinder: UserBinder) = MeetWrapper(userBinder)
    }

    /**
     * 这个用于标记在binder存放哪个列表中
     */
    var type: Int = 1

    private val status: Int by lazy { binder.status }
    private val reminderInterval: Long by lazy { binder.reminderInterval }
    val createTime: Long by lazy { binder.createdTime }

    val dismissTime: Long by lazy { binder.dismissTime }
    /**
     * Empty when the binder has no owner.
     */
    val hostName: String by lazy {
        binder.owner?.let(UserNameUtil::getActorFullName).orEmpty()
    }
    val lastModifiedTime: Long  by lazy { binder.lastModifiedTime }
    /**
     * For example, a scheduledStartTime of 10000 and a reminderInterval of 600 give 9400.
     */
    val reminderTime: Long by lazy { scheduledStartTime - reminderInterval }
    /**
     * The JvmName makes Java callers see the getter as getRSVPStatus.
     */
    @get:JvmName("getRSVPStatus")
    val rsvpStatus: Int by lazy { binder.rsvpStatus }
    val scheduledEndTime: Long by lazy { binder.scheduledEndTime }
    val scheduledStartTime: Long by lazy { binder.scheduledStartTime }
    val sessionKey: String by lazy { binder.sessionKey }
    val startTime: Long by lazy { binder.meetStartTime }

    val isDeclined: Boolean by lazy { rsvpStatus == 20 }
    /**
     * Started with a schedule: at 1000 scheduled, 1200 started and 1100 dismissed, min is 1000, so
     * dismissed. Started without a schedule needs dismissal strictly after the start. Not started
     * needs a schedule. A dismissTime of zero or below is never dismissed.
     */
    val isDismissed: Boolean by lazy {
        if (dismissTime > 0) {
            if (isStarted) {
                if (scheduledStartTime > 0) {
                    dismissTime >= min(
                        startTime,
                        scheduledStartTime
                    )
                } else {
                    dismissTime > startTime
                }
            } else {
                scheduledStartTime > 0 && dismissTime >= scheduledStartTime
            }
        } else {
            false
        }
    }
    val isEnded: Boolean by lazy { binder.isMeetEnded }
    val isHostJoined: Boolean by lazy { binder.isHostJoined }
    val isOwner: Boolean by lazy { binder.isOwner }
    val isRecurring: Boolean by lazy { binder.isRecurringMeet }
    val isStarted: Boolean by lazy { binder.isMeetStarted }

    /**
     * True only when status is 10, the user is not the owner and rsvpStatus is 0.
     */
    fun canAccept() = status == 10 &&
            !isOwner &&
            rsvpStatus == 0

    fun hasModified(): Boolean = lastModifiedTime > 0

    /**
     * An interval of 0 still counts as a reminder; only negative values mean none.
     */
    fun hasReminder(): Boolean = reminderInterval >= 0

    override fun isMeet(): Boolean {
        return true
    }

    override fun toString(): String {
        return "MeetWrapper[id=${binder.binderId}, name=$title]"
    }
}
