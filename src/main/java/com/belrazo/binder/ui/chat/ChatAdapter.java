/*
 * Backs the chat list with two views of the same data. The feeds list holds every BinderFeed in
 * order, including hidden ones and the unread-line marker. The adapter's own DecoratedFeed items
 * hold only feeds that pass shouldHideFeed and the history limit. insertUnreadLine places the
 * shared static mockUnreadMessageFeed into a feed list, right after the last feed older than the
 * unread time, where it is shown as a row. initOriginalFeeds replaces everything and rebuilds
 * through refreshFeeds; showMore prepends an older page; addAll appends newer feeds.
 * updateShowingObject sorts the shown items by timestamp while feeds that are not server feeds are
 * present.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatAdapter extends ChatListViewAdapter {

    private static final String TAG6 = ChatAdapter.class.getSimpleName();
    /**
     * Positions from getPosition, getUnreadFeedIndex and getOriginalIndex count in this list, not
     * in the shown items.
     */
    private List<BinderFeed> feeds;//Need a copy, because when hide some feeds those feeds would be missing.

    /**
     * 0 means no unread line. The comparator also uses it as the marker's timestamp.
     */
    private long unreadTimestamp = 0;
    private boolean hasChatCreationFeed = false;
    /**
     * Set true by initOriginalFeeds and showMore, and false by
     * addAllWithInsertUnreadMessageLineFeed. It chooses which rule insertUnreadLine applies.
     */
    private boolean historyLoaded = false;
    /**
     * Set when loaded history has no feed older than the unread time. The line then waits for an
     * older page.
     */
    private boolean pendingUnreadLine = false;
    /**
     * Keeps the marker to one insertion until updateNewMessageLine resets it.
     */
    private boolean unreadLineInserted = false;
    /**
     * Lets the sort run on the update that follows the last offline feed disappearing.
     */
    boolean hasOfflineAtLastUpdate = false;

    /**
     * A single shared marker, always compared by identity.
     */
    public static final BinderFeed mockUnreadMessageFeed = new BinderFeed();

    private boolean historyExceededNotified = false;

    public ChatAdapter(Context context, BinderChatProvider binderChatProvider) {
        super(context, binderChatProvider);
        feeds = new ArrayList<>();
    }

    /**
     * Null is hidden and the marker never is. Public conversations hide types 1100, 1110 and 500
     * to 506. Type 100 is hidden when the chat config disables the chat creation feed. Type 804 is
     * hidden when the recording flag is off. Any of 800 to 806, 804 included, is hidden when the
     * other-meet flag is off, unless it is a missed call.
     */
    private boolean shouldHideFeed(BinderFeed feed) {
        if (feed == null)
            return true;
        if (feed == mockUnreadMessageFeed)
            return false;

        int type = feed.getType();
        if (mDataProvider.isPublicConversation()) {
            // feed types hidden in public conversations
            if (type == 1100
                    || type == 1110
                    || (type >= 500 && type <= 506)) {
                return true;
            }
        }
        // hide feeds by strategy
        if (type == 100 || type == 804
                || (type >= 800 && type <= 806)) {
            ChatControllerImpl chatController = this.mChatController;
            ChatConfig chatConfig = chatController != null ? chatController.getChatConfig() : null;
            // With no controller or no config, the chat creation feed counts as enabled.
            boolean isChatCreationFeedEnabled = chatConfig==null || chatConfig.isChatCreationFeedEnabled();
            if (isChatCreationFeedEnabled == false && type == 100)
                return true;
            if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_feed) == false
                    && type == 804)
                return true;
            // Example: with the flag off, a type 802 feed that is not a missed call is hidden, and
            // a missed-call 802 stays.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_other_meet_feeds) == false
                    && (type >= 800 && type <= 806)
                    && DecoratedFeed.isMissedCallFeed(feed) == false)
                return true;
        }

        return false;
    }

    private DecoratedFeed toDecoratedFeed(BinderFeed feed) {
        DecoratedFeed df = null;
        if (feed == mockUnreadMessageFeed){
            // The marker gets the explicit type 16 instead of a type derived from its content.
            df = DecoratedFeed.wrap(mockUnreadMessageFeed, 16);
        } else {
            df = DecoratedFeed.wrap(feed);
        }
        return df;
    }

    @Override
    public void add(DecoratedFeed feed) {
        if (feed != null) {
            // Keeps feeds in step with the shown items. A null is still passed to the superclass.
            feeds.add(feed.getOriginalFeed());
        }
        super.add(feed);
        this.updateTimeStamp();
    }

    /**
     * Skips hidden feeds and feeds already in feeds by equals. The history limit is not checked
     * here.
     */
    public void addAll(List<BinderFeed> items) {
        Log.i(TAG6, "addAll BinderFeed : {}", items);
        if (items == null){
            return;
        }

        for (BinderFeed feed : items) {
            if (shouldHideFeed(feed))
                continue;
            if (exist(feed))
                continue;
            add(toDecoratedFeed(feed));
        }
    }

    /**
     * Runs insertUnreadLine in its non-history mode on the incoming items. A marker placed in
     * items is then appended by addAll, since the marker is never hidden.
     */
    public void addAllWithInsertUnreadMessageLineFeed(List<BinderFeed> items){
        if(items == null) return;
        historyLoaded = false;
        if(unreadTimestamp > 0){
            insertUnreadLine(items);
        }
        addAll(items);
    }

    /**
     * Drops shown items that shouldHideFeed now rejects, for example after a flag or config
     * change, then recomputes the shown list. The feeds list is left as it is.
     */
    void removeHiddenFeeds() {

        for (DecoratedFeed feed : mOriginalValues) {
            if(shouldHideFeed(feed.getOriginalFeed()))
                mOriginalValues.remove(feed);
        }
        updateShowingObject();
    }

    public boolean exist(BinderFeed feed) {
        return feeds != null && feeds.contains(feed);
    }

    // The returned value indicates the 'displayed' position
    public int getDisplayPosition(String feedId) {
        // Returns -1 when no shown item has that id.
        for (int n = 0; n < getCount(); ++n) {
            DecoratedFeed df = getItem(n);
            BinderFeed f = df.getOriginalFeed();
            if (f == null)
                continue;
            if (TextUtils.equals(f.getId(), feedId))
                return n;
        }
        return -1;
    }

    /**
     * A copy, so callers never see or change the marker.
     */
    public List<BinderFeed> getFeeds() {
        List<BinderFeed> ret = new ArrayList<>(feeds);
        ret.remove(mockUnreadMessageFeed);
        return ret;
    }
    public int getNewMessagesDisplayPosition(){
        for(int n = 0; n < getCount(); ++n){
            DecoratedFeed df = getItem(n);
            if(df.getOriginalFeed() == mockUnreadMessageFeed)
                return n;
        }
        return -1;
    }

    public int getOriginalIndex(DecoratedFeed feed) {
        return feeds.indexOf(feed.getOriginalFeed());
    }

    // The index indicates the 'original' index, counted from the end of the list
    public int getPosition(String feedId) {
        if (feeds == null) {
            return -1;
        }
        for (int n = 0; n < feeds.size(); ++n) {
            BinderFeed feed = feeds.get(n);
            if (feed == null) {
                return -1;
            } else if (TextUtils.equals(feed.getId(), feedId)) {
                return feeds.size() - n;
            }
        }
        return -1;
    }

    /**
     * Counts 0-based from the end, unlike getPosition. With 10 feeds and the marker at 7, the
     * result is 2; with the marker last, it is 0. -1 when there is no marker.
     */
    public int getUnreadFeedIndex(){
        int index = feeds.indexOf(mockUnreadMessageFeed);
        if (index >= 0)
            index = feeds.size() - feeds.indexOf(mockUnreadMessageFeed)-1;
        return index;
    }

    /**
     * Keeps the caller's list itself as feeds, and the marker is inserted into that same list.
     */
    public void initOriginalFeeds(List<BinderFeed> binderFeeds, long unreadMessageStartTimestamp) {
        if (binderFeeds == null) {
            return;
        }
        hasChatCreationFeed = false;
        // Clears the previous feeds list before it is replaced, so the new list is untouched.
        this.removeAll();

        this.feeds = binderFeeds;
        this.unreadTimestamp = unreadMessageStartTimestamp;
        historyLoaded = true;
        // The marker must be in the list before refreshFeeds so that it is shown.
        if(this.unreadTimestamp > 0){
            insertUnreadLine(binderFeeds);
        }

        refreshFeeds();
    }

    /**
     * Removes by equals from feeds and the first matching shown item.
     */
    public void remove(BinderFeed feed) {
        if (feed == null)
            return;

        feeds.remove(feed);
        for (int n = 0; n < getCount(); ++n) {
            DecoratedFeed df = getItem(n);
            if (df == null)
                continue;
            if (df.getOriginalFeed().equals(feed)) {
                super.remove(df);
                break;
            }
        }

        this.updateTimeStamp();
    }

    public void removeAll() {
        if (feeds != null) {
            // Clear old data firstly
            feeds.clear();
        }
        super.clear();
        this.updateTimeStamp();
    }

    public void removeEditFeedFromUI(DecoratedFeed editingFeed) {
        remove(editingFeed);
        notifyDataSetChanged();
    }

    /**
     * Recomputes the type of each shown item whose original is in the given list.
     */
    public void resetDecoratedFeedType(List<BinderFeed> binderFeeds) {
        for (int i = 0; i < getCount(); i++) {
            DecoratedFeed decoratedFeed = getItem(i);
            if (decoratedFeed != null && binderFeeds.contains(decoratedFeed.getOriginalFeed())) {
                Log.d(TAG6, "resetDecoratedFeedType decoratedFeed.getOriginalFeed(): " + decoratedFeed.getOriginalFeed());
                decoratedFeed.setFeedType();
            }
        }
    }

    /**
     * Puts the edited feed back at its shown position. missedCount treats feeds beyond getCount()
     * + 1 as hidden. Example: 10 feeds, 8 shown and the feed at index 6 gives missedCount 1 and
     * position 5. Nothing happens if the feed is no longer in feeds.
     */
    public void resumeEditFeedToUI(BinderFeed originalFeed) {
        int removedIndex = feeds.indexOf(originalFeed);
        if (removedIndex < 0)
            return;

        DecoratedFeed editingFeed = toDecoratedFeed(originalFeed);
        int missedCount = feeds.size() - (getCount() + 1);
        int positionToDisplay = removedIndex - missedCount;
        insert(editingFeed, positionToDisplay);
        this.updateTimeStamp();
    }

    public int size() {
        return feeds.size();
    }

    /**
     * Rebuilds from a copy without the marker and clears the inserted flag, so the line moves to
     * the new timestamp. historyLoaded becomes true.
     */
    public void updateNewMessageLine(long unreadTimestamp){
        Log.d(TAG6, "updateNewMessageLine time = {}", unreadTimestamp);
        List<BinderFeed> binderFeeds = new ArrayList<>(feeds);
        binderFeeds.remove(mockUnreadMessageFeed);
        unreadLineInserted = false;
        initOriginalFeeds(binderFeeds, unreadTimestamp);
    }

    /**
     * Only feeds that are not server feeds trigger the sort, and the marker is skipped.
     */
    @Override
    public void updateShowingObject() {
        Log.i(TAG6, "updateShowingObject start");
        boolean hasOffline = false;

        if(mOriginalValues != null){
            for (DecoratedFeed feed : mOriginalValues) {
                if(feed.getOriginalFeed() != mockUnreadMessageFeed && feed.getOriginalFeed().isServerFeed() == false) {
                    hasOffline = true;
                    Log.i(TAG6, "Offline feeds: {}", feed.getOriginalFeed());
                    break;
                }
            }
        }
        Log.i(TAG6, "updateShowingObject hasOffline = {} mHasOfflineAtLastUpdate = {}", hasOffline, hasOfflineAtLastUpdate);
        if(hasOffline || hasOfflineAtLastUpdate){
            // There are offline feeds, sort them by timestamp
            Log.i(TAG6, "Chat feeds has offline feed, sort them.");
            Collections.sort(mOriginalValues, timestampComparator);
        }
        hasOfflineAtLastUpdate = hasOffline;
        super.updateShowingObject();
    }
    /**
     * The marker sorts at unreadTimestamp. Collections.sort is stable, so equal timestamps keep
     * their current order.
     */
    private final Comparator<DecoratedFeed> timestampComparator = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {

            long l = lhs.getOriginalFeed().getTimestamp();
            if(lhs.getOriginalFeed() == mockUnreadMessageFeed){
                l = unreadTimestamp;
            }
            long r = rhs.getOriginalFeed().getTimestamp();
            if(rhs.getOriginalFeed() == mockUnreadMessageFeed){
                r = unreadTimestamp;
            }

            if (l < r) {
                return -1;
            } else if (l > r) {
                return 1;
            } else {
                return 0;
            }
        }
    };
    /**
     * Rebuilds the shown items from feeds, skipping hidden feeds and feeds past the history limit.
     * The history notice goes out once per adapter, with the raw value divided by 86400 for the
     * controller listener; for example, 2592000 gives 30.
     */
    private void refreshFeeds(){
        super.clear();
        updateTimeStamp();

        long historyMax = UserCapUtil.getBoardHistoryMax();
        for(BinderFeed feed : feeds){
            if(shouldHideFeed(feed)){
                continue;
            }
            if(isBeyondHistoryLimit(feed, historyMax)){
                long originalHistoryValue = UserCapUtil.getOriginalBoardHistoryMaxValue();
                if (!historyExceededNotified) {
                    if (mChatController != null && mChatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        mChatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(originalHistoryValue / 24L / 60L / 60L);
                    }
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(originalHistoryValue);
                    }
                    historyExceededNotified = true;
                }
                continue;
            }

            // hasChatCreationFeed is only set here and in showMore, and reset in
            // initOriginalFeeds.
            if(feed.getType() == 100){
                hasChatCreationFeed = true;
            }
            DecoratedFeed df = toDecoratedFeed(feed);
            super.add(df);
        }
        updateTimeStamp();
    }

    /**
     * Null, the marker and timestamp 0 never count. The comparison is strict, so a feed exactly at
     * the limit is shown.
     */
    private boolean isFeedBeforeLimit(BinderFeed feed, long timeLimit){
        return feed != null && feed != mockUnreadMessageFeed && feed.getTimestamp() > 0 && feed.getTimestamp() < timeLimit;
    }
    private boolean isBeyondHistoryLimit(BinderFeed feed, long historyMax) {
        return isFeedBeforeLimit(feed, historyMax);
    }
    /**
     * Prepends an older page in its own order. Every item goes into feeds, while only visible
     * items take shown slots. Example: items [a hidden, b, c] put a, b, c at feeds 0 to 2, and b
     * and c at shown 0 and 1. A marker inserted into items first is prepended the same way.
     */
    public void showMore(List<BinderFeed> items){
        long historyMax = UserCapUtil.getBoardHistoryMax();
        historyLoaded = true;
        if(unreadTimestamp > 0){
            insertUnreadLine(items);
        }
        int listAdapterIndex = 0;
        int feedsIndex = 0;
        for (BinderFeed feed : items) {
            feeds.add(feedsIndex++, feed);
            if (shouldHideFeed(feed))
                continue;
            if(isBeyondHistoryLimit(feed, historyMax)){
                long originalHistoryValue = UserCapUtil.getOriginalBoardHistoryMaxValue();
                if (!historyExceededNotified) {
                    if (mChatController != null && mChatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        mChatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(originalHistoryValue / 24L / 60L / 60L);
                    }
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(originalHistoryValue);
                    }
                    historyExceededNotified = true;
                }
                continue;
            }

            if(feed.getType() == 100){
                hasChatCreationFeed = true;
            }
            DecoratedFeed df = toDecoratedFeed(feed);
            super.insert(df, listAdapterIndex++);// the index depends on the count of the DecoratedFeeds shown, not of the feeds.
        }
        this.updateTimeStamp();
    }

    /**
     * Scans from the end for the last feed older than the line time. Example: timestamps [100,
     * 200, 300] with a line at 250 stop at index 1, giving [100, 200, marker, 300]. With history
     * loaded, finding no older feed sets pending. If every feed is older, the marker goes at the
     * end only while pending, which puts it between the prepended page and the newer feeds. For
     * new feeds that are not history, the marker goes in unless every feed is older.
     */
    private void insertUnreadLine(List<BinderFeed> binderFeeds){
        if(unreadLineInserted){
            return;
        }

        long unreadLineTime = unreadTimestamp;
        if(unreadLineTime == 0) return;

        // The unread line is not placed before the history limit
        long historyMax = UserCapUtil.getBoardHistoryMax();
        // The line never sits before the history limit. A limit of 500 with an unread time of 300
        // uses 500.
        if(historyMax > unreadLineTime){
            unreadLineTime = historyMax;
        }

        int count = binderFeeds.size();
        int index;

        //Enumerate feeds from the end to find the place for new message line
        for(index = count-1; index >= 0; --index){
            BinderFeed feed = binderFeeds.get(index);
            // A null entry stops the scan, and the marker would follow it.
            if(feed == null) break;

            if(feed.getTimestamp() < unreadLineTime)
                break;
        }

        boolean insertLine = false;
        if(historyLoaded){
            //The unread line is inserted 1 item after the located item
            if(index == -1){
                //No feed before the unread line yet, wait for more feeds
                pendingUnreadLine = true;
            } else {
                if(index == count-1) {
                    //All related feeds are before unread line.
                    if (pendingUnreadLine) {
                        insertLine = true;
                    }
                } else if(index >= 0 && index < count-1){
                    pendingUnreadLine = false;
                    insertLine = true;
                }
            }
        } else {
            if(index >= -1 && index < count-1){
                insertLine = true;
                //The unread line should be inserted 1 item after the located item
            }
        }

        if(insertLine){
            if(unreadLineInserted == false){
                binderFeeds.add(index+1, mockUnreadMessageFeed);
                unreadLineInserted = true;
                if(historyLoaded){
                    pendingUnreadLine = false;
                }
            }
        }
    }
}
