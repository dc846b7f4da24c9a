/*
 * Converts binder model entities into SDK-facing types: categories, users wrapped in UserImpl,
 * member lists and presence statuses. Each method is static and stateless, and a null binder
 * argument throws when its accessors are called.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.impl.CategoryImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.model.RelationUser;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class DataMapper {
    /**
     * Returns null when the binder has no category, rather than an empty Category.
     */
    public static Category getCategory(UserBinder binder) {
        UserCategory category = binder.getCategory();
        if (category == null) {
            return null;
        }
        return new CategoryImpl(category);
    }

    /**
     * Returns null when the inner binder has no last feed or that feed has no actor.
     */
    public static User getLastFeedMember(UserBinder binder) {
        BinderFeed binderFeed = binder.getInnerBinder().getLastFeed();
        if (binderFeed != null) {
            BinderMember user = binderFeed.getActor();
            if (user != null) {
                return new UserImpl(user);
            }
        }

        return null;
    }

    /**
     * Delegates unchanged, so the result holds every non-null member in the inner binder's order,
     * with no filtering or sorting here.
     */
    public static List<User> getLatestUpdatedMembers(UserBinder feed) {
        return getMembersFromUserBinder(feed);
    }

    public static List<User> getMembersFromUserBinder(UserBinder userBinder) {
        List<User> members = new ArrayList<>();
        // Null entries are skipped; a binder with no members gives an empty list, never null.
        for (BinderMember member : userBinder.getInnerBinder().getMembers()) {
            if (member != null) {
                members.add(new UserImpl(member));
            }
        }
        return members;
    }

    /**
     * Codes other than -1, 100, 200, 300 and 400 fall through to null, e.g. 150 returns null
     * rather than Unknown.
     */
    public static RelationUser.UserStatus toUserStatus(int status) {
        switch (status) {
            case -1:
                return RelationUser.UserStatus.Unknown;
            case 100:
                return RelationUser.UserStatus.Online;
            case 200:
                return RelationUser.UserStatus.Busy;
            case 300:
                return RelationUser.UserStatus.Offline;
            case 400:
                return RelationUser.UserStatus.OutOfOffice;
            default:
        }
        return null;
    }
}
