/*
 * Filters bot members out of binder member lists without changing the input; null entries are
 * dropped along with the bots.
 */
package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops bot members from member lists.
 */
public class FilterBotUtil {

    private FilterBotUtil() {
    }

    /**
     * Returns a new list with the members that are not bots, in the given order. A null list gives
     * an empty one.
     */
    public static List<BinderMember> filterBotMembers(List<BinderMember> members) {
        List<BinderMember> result = new ArrayList<>();
        if (members == null) {
            return result;
        }
        // Example: [alice, bot, null, bob] gives [alice, bob].
        for (BinderMember member : members) {
            if (member != null && !member.isBot()) {
                result.add(member);
            }
        }
        return result;
    }
}
