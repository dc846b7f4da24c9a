/*
 * A plain holder with public mutable fields: every list starts empty rather than null, and every
 * count starts at 0, until a filler assigns them.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserBinderTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's transactions sorted into the dashboard's action groups, with the new and unread
 * counts of each group (filled by MepTransactionUtil.categoryTransactions).
 */
public class ActionItemsData {

    public List<UserBinderTransaction> allTransaction = new ArrayList<>();
    /**
     * Open transactions assigned to the user and waiting for the user's action.
     */
    public List<UserBinderTransaction> actionList = new ArrayList<>();
    /**
     * Open transactions waiting for others.
     */
    public List<UserBinderTransaction> pendingList = new ArrayList<>();
    public List<UserBinderTransaction> closedList = new ArrayList<>();
    /**
     * Open transactions that are new to the user.
     */
    public List<UserBinderTransaction> unreadList = new ArrayList<>();

    /**
     * The counts are separate fields. Nothing here keeps them in step with the sizes of
     * actionList, pendingList or unreadList.
     */
    public int actionNewCount;
    public int actionUnreadCount;
    public int pendingNewCount;
    public int pendingUnreadCount;
}
