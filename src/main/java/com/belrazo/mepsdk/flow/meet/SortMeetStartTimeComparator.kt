/*
 * Sorts meets by ascending BinderUtil sort start time, returning only -1, 0 or 1 instead of the
 * raw difference.
 */
package com.belrazo.mepsdk.flow.meet

import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.ui.util.BinderUtil

internal class SortMeetStartTimeComparator : Comparator<UserBinder> {
    override fun compare(lhs: UserBinder, rhs: UserBinder): Int {
        val lsmt = BinderUtil.getSortMeetStartTime(lhs)
        val rsmt = BinderUtil.getSortMeetStartTime(rhs)

        if (lsmt == rsmt) {
            return 0
        }
        // For example, 1000 against 400 gives 1, and 400 against 1000 gives -1.
        return if ((lsmt - rsmt) > 0) 1 else -1
    }
}
