/*
 * Wraps a UserCategory and its list of UserBinder entries as a shelf tagged with one of the six
 * SHELF_TYPE_ constants. warp derives the type from the category's flags. warpFavorite and
 * warpRecentPeople instead return one of two shared static instances that have no category, after
 * setting its type and emptying its list. Every caller of those two methods therefore gets the
 * same object, and any earlier contents are lost. getTitle tells the shared instances apart by
 * identity and reads localized strings through ApplicationDelegate for them and for the default
 * category.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class ShelfInfo {
    public static final int SHELF_TYPE_USER_DEFAULT_CATEGORY = 0;
    public static final int SHELF_TYPE_TEAM = 1;
    public static final int SHELF_TYPE_ORG = 2;
    public static final int SHELF_TYPE_USER_CATEGORY = 3;
    public static final int SHELF_TYPE_FAVORITE = 4;
    public static final int SHELF_TYPE_RECENT_PEOPLE = 5;
    /**
     * Both shared instances have a null shelfObject and type 0 until the matching warp method sets
     * their type.
     */
    public static ShelfInfo mockFavoriteCategory = new ShelfInfo(null, new ArrayList<UserBinder>());
    public static ShelfInfo mockRecentPeople = new ShelfInfo(null, new ArrayList<UserBinder>());
    private UserCategory shelfObject;
    private List<UserBinder> shelfList;

    private int type;

    public ShelfInfo(UserCategory shelfCategory, List<UserBinder> binders) {
        this.setShelfObject(shelfCategory);
        this.setShelfList(binders);
    }

    /**
     * shelfCategory must be non-null because isDefault is called on it. Checks run in the order
     * default, team, org, and the first match wins: a category reporting both team and org gets
     * SHELF_TYPE_TEAM.
     */
    public static ShelfInfo warp(UserCategory shelfCategory) {
        ShelfInfo shelfInfo = new ShelfInfo(shelfCategory, new ArrayList<UserBinder>());
        if (shelfCategory.isDefault()) {
            shelfInfo.setType(SHELF_TYPE_USER_DEFAULT_CATEGORY);
        } else if (shelfCategory.isTeam()) {
            shelfInfo.setType(SHELF_TYPE_TEAM);
        } else if (shelfCategory.isOrg()) {
            shelfInfo.setType(SHELF_TYPE_ORG);
        } else {
            shelfInfo.setType(SHELF_TYPE_USER_CATEGORY);
        }

        return shelfInfo;
    }

    public static ShelfInfo warpFavorite() {
        // keep single favorite category object
        mockFavoriteCategory.setType(SHELF_TYPE_FAVORITE);
        // Clearing empties the very list that earlier callers of warpFavorite still hold, since
        // the same object is returned each time.
        mockFavoriteCategory.getShelfList().clear();

        return mockFavoriteCategory;
    }

    public static ShelfInfo warpRecentPeople() {
        // keep single recent people category object
        mockRecentPeople.setType(SHELF_TYPE_RECENT_PEOPLE);
        mockRecentPeople.getShelfList().clear();

        return mockRecentPeople;
    }

    public List<UserBinder> getShelfList() {
        return shelfList;
    }

    public UserCategory getShelfObject() {
        return shelfObject;
    }

    /**
     * Matches the shared instances by identity, not by type. An ordinary instance given
     * SHELF_TYPE_FAVORITE via setType still takes the category branch. Returns null for a
     * non-shared instance whose shelfObject is null.
     */
    public String getTitle() {
        if (this == mockFavoriteCategory) {
            return ApplicationDelegate.getString(R.string.Favorites);
        } else if (this == mockRecentPeople) {
            return ApplicationDelegate.getString(R.string.recent_people);
        } else if (shelfObject != null) {
            if (shelfObject.isDefault()) {
                return ApplicationDelegate.getString(R.string.Default_Category);
            } else {
                return shelfObject.getName();
            }
        }

        return null;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show up here; the
     * constructor passes its list through this setter.
     */
    public void setShelfList(List<UserBinder> shelfList) {
        this.shelfList = shelfList;
    }

    public void setShelfObject(UserCategory shelfObject) {
        this.shelfObject = shelfObject;
    }

    public void setType(int type) {
        this.type = type;
    }
}
