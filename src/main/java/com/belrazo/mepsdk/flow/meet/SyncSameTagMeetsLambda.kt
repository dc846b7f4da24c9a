/*
 * Refreshes the presenter's lists of meets that share the current meet's original session key,
 * then logs them. A recurring meet without a key first gets one through the presenter. When a key
 * is present, the full same-tag list is copied, and the one-month list is filtered to that key and
 * sorted with the presenter's comparator.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.isdk.util.TextUtils
import com.belrazo.util.Log
import java.util.Collections

internal class SyncSameTagMeetsLambda(private val presenter: MeetFlowEditPresenterImplNew) {

    suspend operator fun invoke() {
        if (presenter.binder.isRecurringMeet && TextUtils.isEmpty(presenter.binderObject.originalSessionKey)) {
            presenter.updateOriginalSessionKey()
        }
        // The key is checked again after the update, so if it is still empty, both lists keep
        // their earlier values.
        if (!TextUtils.isEmpty(presenter.binderObject.originalSessionKey)) {
            presenter.apply {
                mSameTagOriginalMeetList = fetchAllMeetsHasSameMeetTag()?.toList()
                mSameTagMeetList = retrieveMeetListInOneMonth().filter { meet ->
                    meet.originalSessionKey == binderObject.originalSessionKey
                }
                Collections.sort(mSameTagMeetList, comparator)
            }
        }
        logState()
    }

    private fun logState() {
        with(presenter) {
            Log.d(logTag, "mSameTagOriginalMeetList = {}", mSameTagOriginalMeetList)
            Log.d(logTag, "mSameTagMeetList = {}", mSameTagMeetList)
            Log.d(logTag, "findPositionInRecurringMeet = {}", findPositionInRecurringMeet())
        }
    }
}
